/*
 * RxJava flatMap function that passes a non-empty purchase list on as a one-item Observable and
 * turns an empty list into an error from NoPurchaseErrorCallable.
 */
package app.scan.listeners;

import java.util.List;

public final class EmptyPurchaseListMapper<T, R> implements io.reactivex.functions.Function {
    public static final EmptyPurchaseListMapper INSTANCE = new EmptyPurchaseListMapper();

    public EmptyPurchaseListMapper() {
    }

    @Override
    public final Object apply(Object obj) {
        List list = (List) obj;
        if (list.isEmpty()) {
            return io.reactivex.Observable.error(NoPurchaseErrorCallable.INSTANCE);
        }
        return io.reactivex.Observable.just(list);
    }
}
