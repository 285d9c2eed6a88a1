/*
 * Creates a new "NO PURCHASES" Throwable on each call; PurchaseListMapper hands it to
 * Observable.error for an empty list.
 */
package app.splash;

import java.util.concurrent.Callable;

public final class NoPurchasesCallable<V> implements Callable<Object> {

    public static final NoPurchasesCallable instance = new NoPurchasesCallable();

    @Override
    public final Object call() {
        return new Throwable("NO PURCHASES");
    }
}
