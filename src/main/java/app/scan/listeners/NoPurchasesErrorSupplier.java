/*
 * Returns a new Throwable with the message NO PURCHASES on each call, through a shared stateless
 * INSTANCE.
 */
package app.scan.listeners;

import java.util.concurrent.Callable;

public final class NoPurchasesErrorSupplier<V> implements Callable <Throwable> {
    public static final NoPurchasesErrorSupplier INSTANCE = new NoPurchasesErrorSupplier();

    public final Throwable call() {
        return new Throwable("NO PURCHASES");
    }
}
