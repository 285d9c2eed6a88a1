package app.ads;

import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import p.b.l_2;
import p.b.x.Function;

import r.w.b.Intrinsics;

public final class DelayMapper<T, R> implements Function {
    public static final DelayMapper instance;

    public DelayMapper() {
        super();
    }

    static {
        instance = new DelayMapper<>();
    }

    // Emits the pair's first value after the delay held in its second value.
    @Override
    public Object apply(final Object obj) {
        final Pair pair = (Pair) obj;
        Intrinsics.e(pair, "pair");
        // The second value may be any Number; it is truncated to a long count of milliseconds.
        return l_2.k(((Number) pair.getSecond()).longValue(), TimeUnit.MILLISECONDS).e(new FirstOfPairMapper<>(pair));
    }
}
