package ads.admob.banner;

import android.view.View;

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

/**
 * Fills fixed text assets, and a body naming the given view's class. It shows that view as the
 * media, with no video. It takes over click handling and impression recording, and both overrides
 * here pass straight to the superclass.
 */
public final class NativeMediaMapper extends UnifiedNativeAdMapper {
    /**
     * A null adView throws NullPointerException when the body text reads its class.
     */
    public NativeMediaMapper(View adView) {
        super();
        setHeadline("Acme Ads");
        setBody("Acme Native To MRect " + adView.getClass().getName());
        setAdvertiser("ACME");
        setMediaView(adView);
        setHasVideoContent(false);
        setOverrideClickHandling(true);
        setOverrideImpressionRecording(true);
    }

    @Override
    public void handleClick(View view) {
        super.handleClick(view);
    }

    @Override
    public void recordImpression() {
        super.recordImpression();
    }
}
