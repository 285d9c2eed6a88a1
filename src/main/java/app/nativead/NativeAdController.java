/*
 * Native ad adapter contract: state query, configure with a callback, cancel and release.
 */
package app.nativead;

import app.ads.internal.AdAdapter;

public interface NativeAdController extends AdAdapter {
    interface NativeAdListener {}
    interface NativeAdCallback {}

    NativeAdState getAdState();
    void configure(boolean flag, int value, NativeAdCallback callback);
    void cancel();
    void release();
}
