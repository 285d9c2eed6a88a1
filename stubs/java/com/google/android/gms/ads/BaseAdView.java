// Stand-in for Google Mobile Ads (play-services-ads 20.x API shape), as far as the app calls it:
// BaseAdView, the banner. A filled request shows a plain "Test Ad" label in the view.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BaseAdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean loading;
    private boolean paused;
    private boolean destroyed;

    public BaseAdView(Context context) {
        super(context);
    }

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on BaseAdView.");
        }
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        if (this.adSize != null) {
            throw new IllegalStateException("The ad size can only be set once on BaseAdView.");
        }
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * This stub ignores the request's contents. On a fill it reports onAdImpression right after
     * onAdLoaded unless pause() was called, whatever the view's visibility, and resume() never
     * reports it later. The SDK reports an impression when the ad is actually displayed.
     */
    public void loadAd(AdRequest adRequest) {
        if (adUnitId == null || adSize == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        if (destroyed) {
            return;
        }
        loading = true;
        final boolean filled = AdStandIn.request(adUnitId);
        AdStandIn.post(() -> {
            loading = false;
            if (destroyed) {
                return;
            }
            if (!filled) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdStandIn.noFill());
                }
                return;
            }
            removeAllViews();
            TextView label = new TextView(getContext());
            label.setText(AdStandIn.TEST_HEADLINE);
            label.setGravity(Gravity.CENTER);
            addView(label, new LayoutParams(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext()), Gravity.CENTER));
            if (adListener != null) {
                adListener.onAdLoaded();
                if (!paused) {
                    adListener.onAdImpression();
                }
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
