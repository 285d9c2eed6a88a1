/*
 * Maps a purchase list to an Observable: an empty list becomes an error stream built from
 * NoPurchasesErrorCallable, and any other list is emitted unchanged as one item.
 */
package app.scan.listeners;

import java.util.List;

public final class EmptyPurchaseMapper<T, R> implements io.reactivex.functions.Function {
    public static final EmptyPurchaseMapper INSTANCE = new EmptyPurchaseMapper();

    @Override
    public Object apply(Object o) {
        List it = (List) o;
        return it.isEmpty() ? io.reactivex.Observable.error(NoPurchasesErrorCallable.INSTANCE) : io.reactivex.Observable.just(it);
    }
}
