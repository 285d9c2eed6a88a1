package app.util;

import android.content.Context;

/**
 * The app's own utility holder: the application context, which WalkieApplication.onCreate stores in
 * {@link #appContext}.
 */
public final class TypeUtilsKt {
    public static Context appContext;

    private TypeUtilsKt() {
    }

    /** The application context. */
    public static Context getAppContext() {
        return appContext;
    }
}
