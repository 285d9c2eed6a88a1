/*
 * A shared RxJava function that BillingObserver2 applies to queried purchases. An empty list
 * becomes an error stream from NoPurchasesCallable, and a non-empty list is emitted once,
 * unchanged.
 */
package app.scan.listeners;

import java.util.Collection;
import java.util.List;

public final class PurchaseListMapper<T, R> implements io.reactivex.functions.Function {

    @Override
    public Object apply(Object o) {
        Collection it = (List) o;
        // Observable.error calls the Callable for each subscriber, so each subscriber gets its own
        // Throwable.
        return it.isEmpty() ? io.reactivex.Observable.error(NoPurchasesCallable.INSTANCE) : io.reactivex.Observable.just(it);
    }

    public static final PurchaseListMapper INSTANCE;

    static {
        PurchaseListMapper mapper = new PurchaseListMapper();
        INSTANCE = mapper;
    }
}
