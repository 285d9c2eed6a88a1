/*
 * Adapts a Kotlin Function1 to an RxJava Consumer, passing each value to the callback and
 * discarding its result.
 */
package app.ads;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CallbackConsumer implements Consumer {
    public final Function1 callback;

    public CallbackConsumer(final Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(final Object p0) {
        final Object invoke = this.callback.invoke(p0);
        // A callback returning null makes this check throw.
        Intrinsics.checkNotNullExpressionValue(invoke, "invoke(...)");
    }
}
