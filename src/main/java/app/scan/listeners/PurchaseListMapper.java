package app.scan.listeners;

import java.util.Collection;
import java.util.List;

public final class PurchaseListMapper<T, R> implements p.b.x.h_2 {

    @Override
    public Object apply(Object o) {
        Collection it = (List) o;
        r.w.b.n_2.e(it, "it");
        return it.isEmpty() ? p.b.l_2.b(NoPurchasesCallable.INSTANCE) : p.b.l_2.d(it);
    }

    public static final PurchaseListMapper INSTANCE;

    static {
        PurchaseListMapper mapper = new PurchaseListMapper();
        INSTANCE = mapper;
    }
}
