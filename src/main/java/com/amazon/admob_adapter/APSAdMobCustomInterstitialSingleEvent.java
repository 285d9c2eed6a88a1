/*
 * Serves AdMob interstitial custom-event requests from APS bids. It follows the same lookup, load
 * and render path as the banner event, but without sizes or slot groups. requestInterstitialAd
 * fails on an entry whose c flag is set, renders a stored response, or calls loadInterstitialAd,
 * whose success callback renders. renderInterstitialAd keeps the listener and a p0 built with this
 * object, and showInterstitial later calls b on that p0. The adOpened flag is set by onAdOpen and
 * cleared by onAdClosed and onDestroy, so onDestroy sends a close only while the ad is open.
 */
package com.amazon.admob_adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.aps.shared.analytics.APSEventSeverity;
import com.amazon.aps.shared.analytics.APSEventType;
import com.amazon.device.ads.AdRegistration;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import j.b.b.a.a_2;
import j.b.c.a.a1;
import j.b.c.a.f1;
import j.b.c.a.n0;
import j.b.c.a.p0;
import j.b.c.a.q0;
import j.b.c.a.r1;
import j.b.c.a.x0;
import j.b.c.a.y0;
import j.b.c.a.z0;

import java.util.Date;

/**
 * Passed as this to the p0 in renderInterstitialAd; the onAd overrides below come from q0.
 */
public class APSAdMobCustomInterstitialSingleEvent implements CustomEventInterstitial, q0 {
    /**
     * Stays null until renderInterstitialAd accepts a bid, which is why every callback checks it
     * before use.
     */
    public CustomEventInterstitialListener listener;
    /**
     * Kept after rendering so showInterstitial can call b on it later. While it is null,
     * showInterstitial does nothing.
     */
    public p0 interstitialAd;
    /**
     * True from onAdOpen until the next onAdClosed or onDestroy.
     */
    private boolean adOpened;

    @Override
    public void onDestroy() {
        // Destroying the event reports a close to the listener, but only if renderInterstitialAd
        // has stored one and the ad was opened and has not reported its close yet.
        try {
            // The flag is cleared before the listener is called, so a second onDestroy sends
            // nothing.
            if (listener != null && adOpened) {
                adOpened = false;
                listener.onAdClosed();
            }
        } catch (RuntimeException re) {
            Log.e("APSAdMobCustomInterstitialSingleEvent", "Fail to execute onDestroy method", re);
            a_2.b(APSEventSeverity.ERROR, APSEventType.EXCEPTION,
                "Fail to execute onDestroy method during runtime in " +
                    "APSAdMobCustomInterstitialSingleEvent", re);
        }
    }

    @Deprecated
    @Override
    public void onPause() {

    }

    @Deprecated
    @Override
    public void onResume() {

    }

    /**
     * s is the server parameter and bundle holds the custom-event extras. A null bundle throws on
     * the first getString, and the catch turns that into a failure report.
     */
    @Override
    public void requestInterstitialAd(@NonNull Context context,
                                      @NonNull CustomEventInterstitialListener customEventInterstitialListener,
                                      @Nullable String s,
                                      @NonNull MediationAdRequest mediationAdRequest,
                                      @Nullable Bundle bundle) {
        try {
            final String requestId = bundle.getString("amazon_custom_event_request_id");
            // A null result skips both checks below and goes straight to loadInterstitialAd.
            f1 bidInfo = AdRegistration.b(requestId);

            if (bidInfo != null) {
                final y0 adResponse = bidInfo.a();

                // If the first bid request for the fetched request Id has failed then do not bid.
                if (bidInfo.c) {
                    Log.e("APSAdMobCustomInterstitialSingleEvent",
                        "Fail to load custom interstitial ad in requestInterstitialAd in " +
                            "APSAdMobCustomInterstitialSingleEvent class because previous bid requests failure");
                    customEventInterstitialListener.onAdFailedToLoad(new AdError(3,
                        "Fail to load custom banner ad in requestInterstitialAd in " +
                            "APSAdMobCustomInterstitialSingleEvent class because previous bid requests failure",
                        "com.amazon.device.ads"));
                    return;
                }

                // If previous bid request was successful, then create ad using the bid response.
                if (adResponse != null) {
                    // The render bundle comes from e(), the same call that the load callback uses
                    // on a fresh response.
                    renderInterstitialAd(context, customEventInterstitialListener, s, adResponse.e(), requestId);
                    return;
                }
            }

            // No bid response is cached, so make a new bid request.
            loadInterstitialAd(context, customEventInterstitialListener, bundle, s);
        } catch (RuntimeException re) {
            Log.e("APSAdMobCustomInterstitialSingleEvent",
                "Fail to execute requestInterstitialAd method during runtime", re);
            // Reported with FATAL severity, and then the listener is told the load failed.
            a_2.b(APSEventSeverity.FATAL, APSEventType.EXCEPTION,
                "Fail to execute requestInterstitialAd method during runtime in " +
                    "APSAdMobCustomInterstitialSingleEvent", re);
            customEventInterstitialListener.onAdFailedToLoad(new AdError(3,
                "Fail to load custom interstitial ad in requestInterstitialAd method in " +
                    "APSAdMobCustomBannerSingleEvent class", "com.amazon.device.ads"));

        }
    }

    /**
     * Makes a new bid request for a custom interstitial event.
     *
     * @param context           Context of the activity or the service initiating the bid request.
     * @param listener          CustomEventInterstitialListener object.
     * @param customEventExtras Extra parameters of the custom event.
     * @param serverParameter   Server parameter passed by AdMob.
     */
    public final void loadInterstitialAd(Context context,
                                         CustomEventInterstitialListener listener,
                                         final Bundle customEventExtras,
                                         final String serverParameter) {
        // Only the UUID and the request id are read, since this path has no width, height or
        // slot-group branch.
        final String slotUUID = customEventExtras.getString("amazon_custom_event_slot_uuid");
        final String requestId = customEventExtras.getString("amazon_custom_event_request_id");

        // Check whether the request id is null or empty
        if (r1.h(customEventExtras.getString("amazon_custom_event_request_id"))) {
            Log.e("APSAdMobCustomInterstitialSingleEvent",
                "Fail to load custom interstitial ad in requestInterstitialAd in " +
                    "APSAdMobCustomInterstitialSingleEvent class because no request id ");
            listener.onAdFailedToLoad(new AdError(3,
                "Fail to load custom banner ad in requestInterstitialAd in " +
                    "APSAdMobCustomInterstitialSingleEvent class because previous bid requests failure",
                "com.amazon.device.ads"));
        } else if (!r1.h(slotUUID)) {
            final x0 adRequest = new x0();
            // The slot is built from the UUID alone through z0.a_2, with no size.
            adRequest.f(new z0.a_2(slotUUID));

            // Handed to AdRegistration.a before adRequest.d is called, and both callbacks below
            // share this bidInfo.
            final f1 bidInfo = new f1(requestId, adRequest);
            AdRegistration.a(requestId, bidInfo);

            // loadInterstitialAd returns right after handing over the callback, and the listener
            // is told the result inside b or a.
            adRequest.d(new n0() {
                @Override
                public void b(@NonNull final com.amazon.device.ads.AdError error) {
                    final String errorMessage = "Failed to load the ad in APSAdMobCustomInterstitialSingleEvent class; " +
                        error.b;
                    Log.e("APSAdMobCustomInterstitialSingleEvent", errorMessage);
                    // Marks the entry so that the next requestInterstitialAd that gets it back
                    // fails at once.
                    bidInfo.c = true;

                    listener.onAdFailedToLoad(new AdError(3,
                        "Fail to load custom interstitial ad in requestInterstitialAd in " +
                            "APSAdMobCustomInterstitialSingleEvent class", "com.amazon.device.ads"));
                }

                @Override
                public void a(@NonNull final y0 response) {
                    // Records the response and the epoch-millisecond time on the shared entry
                    // before rendering.
                    bidInfo.a = response;
                    bidInfo.b = (new Date()).getTime();
                    renderInterstitialAd(context, listener, serverParameter, response.e(), requestId);
                }
            });
        } else {
            // Reached when the id is present but r1.h(slotUUID) returns true.
            final String errorMessage = "Fail to execute loadInterstitialAd method because not have sufficient info " +
                "in APSAdMobCustomInterstitialSingleEvent class";
            Log.e("APSAdMobCustomInterstitialSingleEvent", errorMessage);
            listener.onAdFailedToLoad(new AdError(3,
                "Fail to load custom interstitial ad in requestInterstitialAd in " +
                    "APSAdMobCustomInterstitialSingleEvent class", "com.amazon.device.ads"));
        }
    }

    /**
     * Method to render an interstitial ad using a received bid.
     *
     * @param context           Context of the activity or the service initiating the bid request.
     * @param listener          Custom event listener object.
     * @param serverParameter   Server parameter passed by AdMob.
     * @param customEventExtras Bundle describing the bid to render.
     * @param requestId         Request id of the bid.
     */
    public final void renderInterstitialAd(Context context, CustomEventInterstitialListener listener,
                                           final String serverParameter, final Bundle customEventExtras,
                                           final String requestId) {
        // When a1.n returns false, listener and interstitialAd keep their earlier values and only
        // a failure is reported.
        if (a1.n(serverParameter, customEventExtras)) {
            // The listener is stored before the p0 is made and given the bundle, so callbacks that
            // come back through this object find it.
            this.listener = listener;
            // Replaces any earlier p0, so showInterstitial always uses the latest one.
            interstitialAd = new p0(context, this);
            interstitialAd.a(customEventExtras);
            // Called with the id only after the bundle has reached the p0.
            AdRegistration.g(requestId);
        } else {
            listener.onAdFailedToLoad(new AdError(3,
                "Fail to load custom interstitial ad in requestInterstitialAd method in " +
                    "APSAdMobCustomInterstitialSingleEvent class", "com.amazon.device.ads"));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAdLoaded(View adView) {
        try {
            if (listener != null) {
            }
        } catch (RuntimeException re) {
            Log.e("APSAdMobCustomInterstitialSingleEvent", "Fail to execute onAdLoaded method", re);
            a_2.b(APSEventSeverity.ERROR, APSEventType.EXCEPTION,
                "Fail to execute onAdLoaded method during runtime in " +
                    "APSAdMobCustomInterstitialSingleEvent", re);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAdFailed(View adView) {
        try {
            // A failure reaches AdMob only if a render was accepted and stored the listener.
            if (listener != null) {
                listener.onAdFailedToLoad(new AdError(3,
                    "Custom interstitial ad failed to load",
                    "com.amazon.device.ads"));
            }
        } catch (RuntimeException re) {
            Log.e("APSAdMobCustomInterstitialSingleEvent", "Fail to execute onAdFailed method", re);
            a_2.b(APSEventSeverity.ERROR, APSEventType.EXCEPTION,
                "Fail to execute onAdFailed method during runtime in " +
                    "APSAdMobCustomInterstitialSingleEvent", re);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAdClosed(View adView) {
        try {
            if (listener != null) {
                // onDestroy sends onAdClosed only while the ad is open, so it is not sent twice.
                adOpened = false;
                // Unlike onDestroy, this reports the close whether or not adOpened was set.
                listener.onAdClosed();
            }
        } catch (RuntimeException re) {
            Log.e("APSAdMobCustomInterstitialSingleEvent", "Fail to execute onAdClosed method", re);
            a_2.b(APSEventSeverity.ERROR, APSEventType.EXCEPTION,
                "Fail to execute onAdClosed method during runtime in " +
                    "APSAdMobCustomInterstitialSingleEvent", re);
        }
    }

    /**
     * Deprecated. Callback when the ad leaves the app.
     */
    @Deprecated
    @Override
    public void onAdLeftApplication(View adView) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAdOpen(View adView) {
        try {
            if (listener != null) {
                // Set before the listener is notified, so that onDestroy can send a close if the
                // ad is torn down while open.
                adOpened = true;
                listener.onAdOpened();
            }
        } catch (RuntimeException re) {
            Log.e("APSAdMobCustomInterstitialSingleEvent", "Fail to execute onAdOpen method", re);
            a_2.b(APSEventSeverity.ERROR, APSEventType.EXCEPTION,
                "Fail to execute onAdOpen method during runtime in " +
                    "APSAdMobCustomInterstitialSingleEvent", re);
        }
    }

    /**
     * Left empty, so impressions are not forwarded for interstitials.
     */
    @Deprecated
    @Override
    public void onImpressionFired(View adView) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAdClicked(View adView) {
        try {
            if (listener != null) {
            }
        } catch (RuntimeException re) {
            Log.e("APSAdMobCustomInterstitialSingleEvent", "Fail to execute onAdClicked method", re);
            a_2.b(APSEventSeverity.ERROR, APSEventType.EXCEPTION,
                "Fail to execute onAdClicked method during runtime in " +
                    "APSAdMobCustomInterstitialSingleEvent", re);
        }
    }

    @Override
    public void showInterstitial() {
        try {
            // Copied to a local before the null check, and nothing is shown if
            // renderInterstitialAd never stored an ad.
            p0 interstitialAd = this.interstitialAd;
            if (interstitialAd != null) {
                interstitialAd.b();
            }
        } catch (RuntimeException re) {
            // A failure while showing is logged and reported with ERROR severity, but the listener
            // is not told.
            Log.e("APSAdMobCustomInterstitialSingleEvent", "Fail to execute showInterstitial method", re);
            a_2.b(APSEventSeverity.ERROR, APSEventType.EXCEPTION,
                "Fail to execute showInterstitial method during runtime in " +
                    "APSAdMobCustomInterstitialSingleEvent", re);
        }
    }
}
