package app.util;

import android.content.Context;

/**
 * The app's own utility holder: the application context, which WalkieApplication.onCreate stores in
 * {@link #a}.
 */
public final class TypeUtilsKt {
    public static Context a;

    private TypeUtilsKt() {
    }

    /** The application context. */
    public static Context O() {
        return a;
    }
}
