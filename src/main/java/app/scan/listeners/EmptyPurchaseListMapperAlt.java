/*
 * RxJava flatMap function that passes a non-empty purchase list on as a one-item Observable;
 * VipStatusObserver uses it, and an empty list becomes an error from NoPurchaseErrorCallableAlt.
 */
package app.scan.listeners;

import java.util.List;

public final class EmptyPurchaseListMapperAlt<T, R> implements io.reactivex.functions.Function {
    public static final EmptyPurchaseListMapperAlt INSTANCE = new EmptyPurchaseListMapperAlt();

    public EmptyPurchaseListMapperAlt() {
    }

    @Override
    public final Object apply(Object obj) {
        List list = (List) obj;
        if (list.isEmpty()) {
            return io.reactivex.Observable.error(NoPurchaseErrorCallableAlt.INSTANCE);
        }
        return io.reactivex.Observable.just(list);
    }
}
