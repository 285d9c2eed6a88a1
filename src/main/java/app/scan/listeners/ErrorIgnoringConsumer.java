package app.scan.listeners;

import p.b.x.g_2;

/**
 * Swallows errors (no-op consumer).
 */
public final class ErrorIgnoringConsumer<T> implements g_2 {
    /**
     * Holds no state, so this one shared instance serves every caller.
     */
    public static final ErrorIgnoringConsumer INSTANCE = new ErrorIgnoringConsumer<>();

    @Override
    public void accept(Object o) {
        Throwable it = (Throwable) o;
    }
}
