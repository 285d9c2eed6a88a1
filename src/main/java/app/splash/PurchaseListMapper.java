/*
 * Passes a non-empty purchase list on as a one-item Observable. An empty list becomes an
 * Observable error built from NoPurchasesCallable, so downstream error handling runs instead of
 * list handling. The parameter check rejects a null list.
 */
package app.splash;

import com.android.billingclient.api.Purchase;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

public final class PurchaseListMapper<T, R> implements Function<List<Purchase>, Observable<List<Purchase>>> {
    public static final PurchaseListMapper<Object, Object> instance = new PurchaseListMapper();

    @Override
    public final Observable<List<Purchase>> apply(List<Purchase> value) {
        List<Purchase> list = value;
        Intrinsics.checkNotNullParameter(list, "it");
        if (!list.isEmpty()) {
            return Observable.just(list);
        }
        return Observable.error(NoPurchasesCallable.instance);
    }
}
