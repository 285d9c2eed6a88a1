/*
 * RxJava Function that ignores its Long input and returns the first value of the pair it was built
 * with, cast to String.
 */
package app.ads;

import kotlin.Pair;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

public final class FirstOfPairMapper implements Function<Long, String> {
    public final Pair pair;

    public FirstOfPairMapper(final Pair pair) {
        this.pair = pair;
    }

    @Override
    public String apply(final Long obj) {
        Intrinsics.checkNotNullParameter(obj, "it");
        return (String) (this.pair.getFirst());
    }
}
