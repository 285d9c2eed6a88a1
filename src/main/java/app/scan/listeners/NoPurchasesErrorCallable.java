/*
 * Supplies a new Throwable with the message NO PURCHASES on each call; EmptyPurchaseMapper uses it
 * as the error for an empty purchase list.
 */
package app.scan.listeners;

import java.util.concurrent.Callable;

public final class NoPurchasesErrorCallable<V> implements Callable<Throwable> {
    public static final NoPurchasesErrorCallable INSTANCE = new NoPurchasesErrorCallable();

    public final Throwable call() {
        return new Throwable("NO PURCHASES");
    }
}
