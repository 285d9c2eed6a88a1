/*
 * Maps a (string, delay) pair to an Observable that waits the delay in milliseconds, then emits
 * the string once.
 */
package app.ads;

import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

public final class DelayMapper implements Function<Pair<String, Long>, Observable<String>> {
    public static final DelayMapper instance;

    public DelayMapper() {
        super();
    }

    static {
        instance = new DelayMapper();
    }

    // Emits the pair's first value after the delay held in its second value.
    @Override
    public Observable<String> apply(final Pair<String, Long> pair) {
        Intrinsics.checkNotNullParameter(pair, "pair");
        // Observable.timer emits a single 0L after the delay, which FirstOfPairMapper swaps for
        // the string, so a pair ("a", 500L) yields "a" after 500 ms.
        return Observable.timer(((Number) pair.getSecond()).longValue(), TimeUnit.MILLISECONDS).map(new FirstOfPairMapper(pair));
    }
}
