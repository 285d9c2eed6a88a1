/*
 * Forwards a VASAds.f result to the factory. a() writes the completion flag into state.b on the
 * calling thread, then posts a what=3 message carrying the state, response, error and flag to the
 * factory's handler i. The result is handled there rather than inline.
 */
package app.nativead;

import android.os.Handler;

import com.verizon.ads.VASAds;
import com.verizon.ads.nativeplacement.NativeAdFactory;

import app.ads.internal.AdResponse;
import app.ads.internal.ErrorInfo;

import java.util.Objects;

public final class NativeAdReadyRelay implements VASAds.f {
    public final NativeAdFactory factory;
    public final NativeAdFactory.e state;

    public NativeAdReadyRelay(NativeAdFactory factory, NativeAdFactory.e state) {
        this.factory = factory;
        this.state = state;
    }

    @Override
    public final void a(AdResponse adResponse, ErrorInfo errorInfo, boolean complete) {
        NativeAdFactory factory = this.factory;
        NativeAdFactory.e state = this.state;
        // A null factory throws NullPointerException before state.b is written.
        Objects.requireNonNull(factory);
        state.b = complete;
        Handler handler = factory.i;
        handler.sendMessage(handler.obtainMessage(3, new NativeAdFactory.b(state, adResponse, errorInfo, complete)));
    }
}
