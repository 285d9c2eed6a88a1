/*
 * RxJava flatMap function that passes a non-empty purchase list on as a one-item Observable and
 * turns an empty list into an error supplied by NoPurchaseErrorCallableSecond.
 */
package app.scan.listeners;

import java.util.List;

public final class EmptyPurchaseListMapperThird<T, R> implements io.reactivex.functions.Function {
    public static final EmptyPurchaseListMapperThird INSTANCE = new EmptyPurchaseListMapperThird();

    public EmptyPurchaseListMapperThird() {
    }

    @Override
    public final Object apply(Object obj) {
        List list = (List) obj;
        if (list.isEmpty()) {
            return io.reactivex.Observable.error(NoPurchaseErrorCallableSecond.INSTANCE);
        }
        return io.reactivex.Observable.just(list);
    }
}
