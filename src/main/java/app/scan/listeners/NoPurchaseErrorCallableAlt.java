/*
 * Creates a new Throwable with message "NO PURCHASES" on each call, so Observable.error builds a
 * fresh error for every subscriber.
 */
package app.scan.listeners;

import java.util.concurrent.Callable;

public final class NoPurchaseErrorCallableAlt<V> implements Callable<Object> {
    public static final NoPurchaseErrorCallableAlt INSTANCE = new NoPurchaseErrorCallableAlt();

    public NoPurchaseErrorCallableAlt() {
    }

    @Override
    public final Object call() {
        return new Throwable("NO PURCHASES");
    }
}
