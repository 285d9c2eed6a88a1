package app.util;

/**
 * The static field is the only instance, because the private constructor blocks any other.
 */
public final class AppSingleton {

    public static final AppSingleton instance = new AppSingleton();

    private AppSingleton() {
    }
}
