/*
 * Pass INSTANCE as the onError callback of a subscribe call; the value is cast to Throwable.
 */
package app.scan.listeners;

import io.reactivex.functions.Consumer;

/**
 * Swallows errors (no-op consumer).
 */
public final class ErrorIgnoringConsumer<T> implements Consumer {
    public static final ErrorIgnoringConsumer INSTANCE = new ErrorIgnoringConsumer<>();

    @Override
    public void accept(Object o) {
        Throwable it = (Throwable) o;
    }
}
