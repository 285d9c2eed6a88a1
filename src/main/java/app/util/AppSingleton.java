package app.util;

/**
 * The static field is the only instance, because the private constructor blocks any other.
 */
public final class AppSingleton {

    public static final AppSingleton instance = new AppSingleton();

    // the native ad unit of the result pages (AdViewModel)
    public final String admobNativeAdId = "ca-app-pub-0000000000000000/0000000001";

    private AppSingleton() {
    }
}
