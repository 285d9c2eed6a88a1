package app.splash;

import java.util.List;

import p.b.l_2;
import p.b.x.h_2;

import r.w.b.Intrinsics;

public final class PurchaseListMapper<T, R> implements h_2 {
    public static final PurchaseListMapper instance = new PurchaseListMapper();

    @Override
    public final Object apply(Object value) {
        List list = (List) value;
        Intrinsics.e(list, "it");
        if (!list.isEmpty()) {
            return l_2.d(list);
        }
        return l_2.b(NoPurchasesCallable.instance);
    }
}
