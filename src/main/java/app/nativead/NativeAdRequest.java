/*
 * Bundles a factory, its e state and an AdResponse as a NativeAdCallback. It has no methods of its
 * own, so these three fields are all it carries.
 */
package app.nativead;

import com.verizon.ads.nativeplacement.NativeAdFactory;

import app.ads.internal.AdResponse;

public final class NativeAdRequest implements NativeAdController.NativeAdCallback {
    public final NativeAdFactory factory;
    public final NativeAdFactory.e state;
    public final AdResponse response;

    public NativeAdRequest(NativeAdFactory factory, NativeAdFactory.e state, AdResponse response) {
        this.factory = factory;
        this.state = state;
        this.response = response;
    }

}
