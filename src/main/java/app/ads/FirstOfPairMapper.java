package app.ads;

import kotlin.Pair;

import p.b.x.Function;

import r.w.b.Intrinsics;

public final class FirstOfPairMapper<T, R> implements Function {
    public final Pair pair;

    public FirstOfPairMapper(final Pair pair) {
        this.pair = pair;
    }

    @Override
    public Object apply(final Object obj) {
        Intrinsics.e((Long) obj, "it");
        return (String) (this.pair.getFirst());
    }
}
