package app.scan.listeners;

import java.util.List;

public final class EmptyPurchaseListMapper<T, R> implements p.b.x.h_2 {
    public static final EmptyPurchaseListMapper INSTANCE = new EmptyPurchaseListMapper();

    public EmptyPurchaseListMapper() {
    }

    @Override
    public final Object apply(Object obj) {
        List list = (List) obj;
        r.w.b.n_2.e(list, "it");
        if (list.isEmpty()) {
            return p.b.l_2.b(NoPurchaseErrorCallable.INSTANCE);
        }
        return p.b.l_2.d(list);
    }
}
