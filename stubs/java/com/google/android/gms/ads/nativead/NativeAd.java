// Stand-in for Google Mobile Ads (play-services-ads 20.x API shape), as far as the app calls it:
// NativeAd: the plain test native ad (headline, body and call to action; no icon, price or store).
// Its impression is reported once it is put into a NativeAdView.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdStandIn;
import com.google.android.gms.ads.ResponseInfo;

public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    private final AdListener adListener;
    private final ResponseInfo responseInfo = new ResponseInfo("test-" + System.nanoTime(), "");
    private boolean impressionRecorded;
    private boolean destroyed;

    public NativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    public String getHeadline() {
        return AdStandIn.TEST_HEADLINE;
    }

    public String getBody() {
        return AdStandIn.TEST_BODY;
    }

    public String getCallToAction() {
        return AdStandIn.TEST_CALL_TO_ACTION;
    }

    public Object getIcon() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
    }

    void recordImpression() {
        if (impressionRecorded || destroyed) {
            return;
        }
        impressionRecorded = true;
        if (adListener != null) {
            AdStandIn.post(adListener::onAdImpression);
        }
    }
}
