/*
 * Bridges a VASAds.f result into the factory's handler. When a() fires, it stores the completion
 * flag in state.b, then posts a what=3 message to handler i. The message wraps the state,
 * response, error and flag, so the factory handles it on that handler's thread.
 */
package app.nativead;

import android.os.Handler;

import com.verizon.ads.VASAds;
import com.verizon.ads.nativeplacement.NativeAdFactory;

import app.ads.internal.AdResponse;
import app.ads.internal.ErrorInfo;

import java.util.Objects;

public final class NativeAdReadyNotifier implements VASAds.f {
    public final NativeAdFactory factory;
    public final NativeAdFactory.e state;

    public NativeAdReadyNotifier(NativeAdFactory factory, NativeAdFactory.e state) {
        this.factory = factory;
        this.state = state;
    }

    @Override
    public final void a(AdResponse adResponse, ErrorInfo errorInfo, boolean complete) {
        NativeAdFactory factory = this.factory;
        NativeAdFactory.e state = this.state;
        // A null factory throws NullPointerException before state.b is changed.
        Objects.requireNonNull(factory);
        state.b = complete;
        Handler handler = factory.i;
        handler.sendMessage(handler.obtainMessage(3, new NativeAdFactory.b(state, adResponse, errorInfo, complete)));
    }
}
