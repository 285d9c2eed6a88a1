/*
 * Prints the stack trace of any Throwable it receives, using one shared stateless instance.
 */
package app.scan.listeners;

import io.reactivex.functions.Consumer;

public final class StackTraceConsumer<T> implements Consumer {
    public static final StackTraceConsumer INSTANCE = new StackTraceConsumer<>();

    @Override
    public void accept(Object o) {
        ((Throwable) o).printStackTrace();
    }
}
