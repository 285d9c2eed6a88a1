package app.scan.listeners;

import java.util.Collection;
import java.util.List;

public final class ListToObservableMapper<T, R> implements p.b.x.h_2 {
    public static final ListToObservableMapper INSTANCE;

    @Override
    public Object apply(Object o) {
        Collection it = (List) o;
        r.w.b.n_2.e( it, "it" );
        return it.isEmpty() ? p.b.l_2.b(NoPurchasesErrorSupplier.INSTANCE) : p.b.l_2.d(it);
    }

    static {
        ListToObservableMapper mapper =  new ListToObservableMapper();
        INSTANCE = mapper;
    }
}
