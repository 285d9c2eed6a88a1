package app.scan.listeners;

import java.util.List;

public final class EmptyPurchaseMapper<T, R> implements p.b.x.h_2 {
    public static final EmptyPurchaseMapper INSTANCE = new EmptyPurchaseMapper();

    @Override
    public Object apply(Object o) {
        List it = (List) o;
        return it.isEmpty() ? p.b.l_2.b(NoPurchasesErrorCallable.INSTANCE) : p.b.l_2.d(it);
    }
}
