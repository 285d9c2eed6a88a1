package app.util;

import android.content.Context;

/**
 * The app's own utility holder: the application context, which WalkieApplication.onCreate stores in
 * {@link #a}. (It lived beside TypeUtils.kt in kotlin.reflect.jvm.internal.impl.types.typeUtil; Robolectric loads
 * kotlin.* classes outside its sandbox, where a class that names Context cannot link.)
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
