/*
 * A shared Callable that returns a new Throwable with the message NO PURCHASES on each call.
 * PurchaseListMapper uses it as the error source for an empty purchase list.
 */
package app.scan.listeners;

import java.util.concurrent.Callable;

public final class NoPurchasesCallable<V> implements Callable<java.lang.Object> {
    @Override
    public final java.lang.Object call() {

        return new Throwable("NO PURCHASES");
    }

    public static final NoPurchasesCallable INSTANCE;

    static {
        NoPurchasesCallable callable =  new NoPurchasesCallable();
        INSTANCE = callable;
    }
}
