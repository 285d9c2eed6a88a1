/*
 * A single shared RxJava mapping function. It emits a non-empty list once as a one-item Observable
 * and turns an empty list into an error built from NoPurchasesErrorSupplier.
 */
package app.scan.listeners;

import java.util.Collection;
import java.util.List;

public final class ListToObservableMapper<T, R> implements io.reactivex.functions.Function {
    public static final ListToObservableMapper INSTANCE;

    @Override
    public Object apply(Object o) {
        Collection it = (List) o;
        // Example: an empty list ends the stream with onError instead of emitting an empty list
        // downstream.
        return it.isEmpty() ? io.reactivex.Observable.error(NoPurchasesErrorSupplier.INSTANCE) : io.reactivex.Observable.just(it);
    }

    static {
        ListToObservableMapper mapper =  new ListToObservableMapper();
        INSTANCE = mapper;
    }
}
