package kotlin.reflect.jvm.internal.impl.types.typeUtil;

import android.content.Context;

/**
 * The app's own utility holder (not kotlin-reflect, whose package name it borrows): the application
 * context, which WalkieApplication.onCreate stores in {@link #a}.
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
