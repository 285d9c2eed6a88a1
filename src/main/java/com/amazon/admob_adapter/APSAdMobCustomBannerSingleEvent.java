/*
 * Serves AdMob banner custom-event requests from APS bids. requestBannerAd takes the request id
 * from the extras and looks up an entry for it. An entry whose c flag is set ends the request, a
 * stored response goes straight to renderBannerAd, and anything else goes to loadBannerAd, whose
 * success callback also calls renderBannerAd. renderBannerAd keeps the AdMob listener and size in
 * fields and hands the bid bundle to a b1 built with this object. Open, close and impression
 * events are passed to the AdListener of an AdView that a1.b returns.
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
import com.amazon.device.ads.AdType;
import com.amazon.device.ads.DTBLoadException;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import j.b.b.a.a_2;
import j.b.c.a.a1;
import j.b.c.a.b1;
import j.b.c.a.f1;
import j.b.c.a.g1;
import j.b.c.a.m0;
import j.b.c.a.n0;
import j.b.c.a.r1;
import j.b.c.a.x0;
import j.b.c.a.y0;
import j.b.c.a.z0;
import j.b.c.a.z1;

import java.util.Date;

/**
 * {@link CustomEventBanner} implementation that requests a bid through the APS SDK
 * and renders the returned banner for AdMob custom events.
 */
public class APSAdMobCustomBannerSingleEvent implements CustomEventBanner, m0, g1 {
    /**
     * Stays 0 until setExpectedWidth runs; onAdLoaded passes it, together with expectedHeight and
     * the AdMob size, to a1.e.
     */
    public int expectedWidth = 0;
    /**
     * Stays 0 until setExpectedHeight runs, and it is read in onAdLoaded beside expectedWidth.
     */
    public int expectedHeight = 0;
    /**
     * Written only by renderBannerAd when a1.n accepts the bid, so it is null before that, and
     * onAdFailed then reports nothing.
     */
    public CustomEventBannerListener listener;
    /**
     * Also written only by renderBannerAd; onAdLoaded reads its width and height, and a null value
     * there throws inside that method's try and is only logged.
     */
    public AdSize adSize;

    /**
     * Renders a banner from a cached bid for the request id, or makes a new bid request
     * when no cached bid response is available.
     *
     * @param context            Context of the activity or the service initiating the bid request.
     * @param listener           Custom event listener object.
     * @param serverParameter    Server parameter passed by AdMob.
     * @param adSize             Size parameters for the banner ad.
     * @param mediationAdRequest AdMob client configured ad request object.
     * @param customEventExtras  Extra parameters of the custom event.
     */
    @Override
    public void requestBannerAd(@NonNull final Context context,
                                @NonNull final CustomEventBannerListener listener,
                                @Nullable final String serverParameter,
                                @NonNull final AdSize adSize,
                                @NonNull final MediationAdRequest mediationAdRequest,
                                @Nullable final Bundle customEventExtras) {
        // Every RuntimeException from the lookup, from loadBannerAd or from renderBannerAd ends in
        // the catch below as one failed-load report. That includes the IllegalArgumentException
        // for a 9999 side and the NullPointerException that a null customEventExtras causes on the
        // first getString.
        try {
            final String requestId = customEventExtras.getString("amazon_custom_event_request_id");
            // A null bidInfo skips both checks below and sends control to loadBannerAd.
            final f1 bidInfo = AdRegistration.b(requestId);

            if (bidInfo != null) {
                // Read before the failure flag is checked, but used only when c is false.
                final y0 adResponse = bidInfo.a();

                // If the first bid request for the fetched request Id has failed then do not bid.
                if (bidInfo.c) {
                    final String errorMessage = "Fail to load custom banner ad in requestBannerAd in " +
                        "APSAdMobCustomBannerSingleEvent class because previous bid requests failure";
                    Log.e("APSAdMobCustomBannerSingleEvent", errorMessage);
                    listener.onAdFailedToLoad(new AdError(3,
                        errorMessage, "com.amazon.device.ads"));
                    return;
                }

                // If previous bid request was successful, then create ad using the bid response.
                if (adResponse != null) {
                    // The boolean given to f is the negation of r1.h(slotGroup), while a fresh
                    // response in loadBannerAd's callback always uses f(false).
                    final String slotGroup = customEventExtras.getString("amazon_custom_event_slot_group");
                    renderBannerAd(context, listener, adSize, serverParameter, adResponse.f(!r1.h(slotGroup)), requestId);
                    return;
                }
            }

            // No bid response is cached, so make a new bid request.
            loadBannerAd(context, listener, adSize, customEventExtras, serverParameter);
        } catch (RuntimeException re) {
            Log.e("APSAdMobCustomBannerSingleEvent", "Fail to execute requestBannerAd method during runtime", re);
            // Reported with FATAL severity, unlike the view callbacks below, which use ERROR, and
            // the listener is then told the load failed.
            a_2.b(APSEventSeverity.FATAL, APSEventType.EXCEPTION,
                "Fail to execute requestBannerAd method during runtime in " +
                    "APSAdMobCustomBannerSingleEvent", re);
            listener.onAdFailedToLoad(new AdError(3,
                "Fail to load custom banner ad in requestBannerAd in APSAdMobCustomBannerSingleEvent class",
                "com.amazon.device.ads"));
        }
    }

    /**
     * Left empty, like onPause and onResume, so destroying the event clears none of the stored
     * fields.
     */
    @Deprecated
    @Override
    public void onDestroy() {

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
     * Makes a new bid request for a custom banner event.
     *
     * @param context           Context of the activity or the service initiating the bid request.
     * @param listener          Custom event listener object.
     * @param adSize            Size parameters for the banner ad.
     * @param customEventExtras Extra parameters of the custom event.
     * @param serverParameter   Server parameter passed by AdMob.
     */
    public final void loadBannerAd(final Context context,
                                   final CustomEventBannerListener listener,
                                   final AdSize adSize,
                                   final Bundle customEventExtras,
                                   final String serverParameter) {
        // All five values are read up front. Bundle.getInt returns 0 for a missing width or height
        // key, and 0 fails the positive-size test of the slot-UUID branch.
        final String slotGroup = customEventExtras.getString("amazon_custom_event_slot_group");
        final String slotUUID = customEventExtras.getString("amazon_custom_event_slot_uuid");
        final int width = customEventExtras.getInt("amazon_custom_event_width");
        final int height = customEventExtras.getInt("amazon_custom_event_height");
        final String requestId = customEventExtras.getString("amazon_custom_event_request_id");

        // Check whether the request id is null or empty
        if (r1.h(customEventExtras.getString("amazon_custom_event_request_id"))) {
            final String errorMessage = "Fail to load custom banner ad in requestBannerAd in " +
                "APSAdMobCustomBannerSingleEvent class because no request id found";
            Log.e("APSAdMobCustomBannerSingleEvent", errorMessage);
            listener.onAdFailedToLoad(new AdError(3,
                errorMessage, "com.amazon.device.ads"));
        } else if (!r1.h(slotGroup)) {
            // On the slot-group path the request carries only the group, in field p, and it is
            // handed to AdRegistration.a with requestId before any load is tried.
            final x0 adRequest = new x0();
            adRequest.p = slotGroup;
            AdRegistration.a(requestId, new f1(requestId, adRequest));
            try {
                // Loading by slot group always ends in a DTBLoadException here.
                try {
                    int smallestScreenWidthDp = AdRegistration.d.getResources().getConfiguration().smallestScreenWidthDp;
                    AdType adType = AdType.DISPLAY;
                    String registeredValue = AdRegistration.a;
                    throw new DTBLoadException("Slot group is not found");
                } catch (RuntimeException re) {
                    z1.e(x0.a, "Fail to execute loadSmartBanner method");
                    a_2.b(APSEventSeverity.FATAL, APSEventType.EXCEPTION,
                        "Fail to execute loadSmartBanner method", re);
                }
            } catch (DTBLoadException e) {
                // Handles a DTBLoadException that leaves the inner try, while exceptions caught by
                // the inner RuntimeException handler are logged and passed to a_2.b instead.
                Log.e("APSAdMobCustomBannerSingleEvent",
                    "Fail to execute loadBannerAd method for rendering smart banner ad in " +
                        "APSAdMobCustomBannerSingleEvent class", e);
                listener.onAdFailedToLoad(new AdError(3,
                    "Fail to load custom banner ad in requestBannerAd in " +
                        "APSAdMobCustomBannerSingleEvent class", "com.amazon.device.ads"));
            }

        } else if (!r1.h(slotUUID) && width > 0 && height > 0) {
            // Taken when r1.h(slotUUID) is false and both sides are positive, for example 320 by
            // 50. A side of 0, as from a missing key, falls through to the insufficient-info
            // branch.
            final x0 adRequest = new x0();
            final z0[] adSlots = new z0[1];
            final z0 adSlot = new z0(width, height, AdType.DISPLAY, slotUUID, null);
            // A side of 9999 marks an interstitial size.
            if (width == 9999 || height == 9999) {
                // Thrown before the slot is added or anything is handed to AdRegistration.a, so
                // this call stores nothing for requestId. When requestBannerAd is the caller, its
                // catch turns this into a failed load.
                throw new IllegalArgumentException("Invalid size passed, Please use DTBInterstitialAdSize for interstitial ads.");
            }
            // The request carries exactly one slot: the DISPLAY slot built above.
            adSlots[0] = adSlot;
            adRequest.f(adSlots);

            // Both callbacks below capture this same bidInfo and record the outcome on it.
            final f1 bidInfo = new f1(requestId, adRequest);
            AdRegistration.a(requestId, bidInfo);

            // adRequest.d gets an n0 whose b handles an error and whose a handles a response.
            // loadBannerAd returns right after this call, so the listener hears the result later.
            adRequest.d(new n0() {
                @Override
                public void b(@NonNull final com.amazon.device.ads.AdError error) {
                    final String errorMessage = "Failed to load the ad in APSAdMobCustomBannerSingleEvent class; " +
                        error.b;
                    Log.e("APSAdMobCustomBannerSingleEvent", errorMessage);
                    // Setting c makes a later requestBannerAd that gets this bidInfo back for the
                    // same id fail at once instead of bidding again.
                    bidInfo.c = true;

                    listener.onAdFailedToLoad(new AdError(3,
                        "Fail to load custom banner ad in requestBannerAd in " +
                            "APSAdMobCustomBannerSingleEvent class", "com.amazon.device.ads"));
                }

                @Override
                public void a(@NonNull final y0 response) {
                    // The response goes into field a and the current time, in epoch milliseconds,
                    // into field b before rendering starts.
                    bidInfo.a = response;
                    bidInfo.b = (new Date()).getTime();
                    // f(false) is correct here because this callback exists only on the slot-UUID
                    // path, where r1.h(slotGroup) was true.
                    renderBannerAd(context, listener, adSize, serverParameter, response.f(false), requestId);
                }
            });
        } else {
            // Reached when the id is present but there is neither a slot group nor a UUID with two
            // positive sides. The logged text differs from the message sent to the listener.
            final String errorMessage = "Fail to execute loadBannerAd method because not have sufficient info in " +
                "APSAdMobCustomBannerSingleEvent class";
            Log.e("APSAdMobCustomBannerSingleEvent", errorMessage);
            listener.onAdFailedToLoad(new AdError(3,
                "Fail to load custom banner ad in requestBannerAd in " +
                    "APSAdMobCustomBannerSingleEvent class", "com.amazon.device.ads"));
        }
    }

    /**
     * Method to render a banner ad using a received bid.
     *
     * @param context           Context of the activity or the service initiating the bid request.
     * @param listener          Custom event listener object.
     * @param adSize            Size parameters for the banner ad.
     * @param serverParameter   Server parameter passed by AdMob.
     * @param customEventExtras Bundle describing the bid to render.
     * @param requestId         Request id of the bid.
     */
    public final void renderBannerAd(final Context context,
                                     final CustomEventBannerListener listener,
                                     final AdSize adSize,
                                     final String serverParameter,
                                     final Bundle customEventExtras,
                                     final String requestId) {
        // a1.n decides from the server parameter and the bid bundle whether to render. When it
        // returns false, the fields keep their earlier values and only a failure is reported.
        if (a1.n(serverParameter, customEventExtras)) {
            // listener and adSize are set before the b1 is created and given the bundle, so any
            // callback that arrives through this object can already read them.
            this.listener = listener;
            this.adSize = adSize;
            // The b1 is given this object, whose onAd methods and expected-size setters are the
            // overrides below.
            b1 newRequestAdCommand = new b1(context, this);
            newRequestAdCommand.d(null, customEventExtras);
            // AdRegistration.g is called with the id only after the bundle has been handed to the
            // b1.
            AdRegistration.g(requestId);
        } else {
            listener.onAdFailedToLoad(new AdError(3,
                "Fail to load custom banner ad in requestBannerAd in " +
                    "APSAdMobCustomBannerSingleEvent class", "com.amazon.device.ads"));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAdLoaded(View view) {
        try {
            // Passes the AdMob size and the expected size to a1.e. Without setter calls the
            // expected values are 0, and a null adSize throws here and is only logged.
            a1.e(view, this.adSize.getWidth(), this.adSize.getHeight(), expectedWidth, expectedHeight);
            if (this.listener != null) {
            }
        } catch (RuntimeException re) {
            // Unlike requestBannerAd, this catch reports ERROR severity and does not tell the
            // listener.
            Log.e("APSAdMobCustomBannerSingleEvent", "Fail to execute onAdloaded method during runtime", re);
            a_2.b(APSEventSeverity.ERROR, APSEventType.EXCEPTION,
                "Fail to execute requestBannerAd method during runtime in " +
                    "APSAdMobCustomBannerSingleEvent", re);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAdFailed(View view) {
        try {
            // Guarded because listener stays null until renderBannerAd accepts a bid.
            if (this.listener != null) {
                this.listener.onAdFailedToLoad(new AdError(3,
                    "Custom banner ad failed to load for single price custom event",
                    "com.amazon.device.ads"));
            }
        } catch (RuntimeException re) {
            Log.e("APSAdMobCustomBannerSingleEvent", "Fail to execute onAdFailed method during runtime", re);
            a_2.b(APSEventSeverity.ERROR, APSEventType.EXCEPTION,
                "Fail to execute onAdFailed method during runtime in " +
                    "APSAdMobCustomBannerSingleEvent", re);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAdClosed(View view) {
        try {
            // A null result from a1.b means no event is forwarded.
            View webView = a1.b(view, AdView.class);

            if (webView != null) {
                // The event goes to the AdListener set on that AdView, not to the custom-event
                // listener. A result that is not an AdView throws a ClassCastException, which the
                // catch logs.
                final AdListener adListener = ((AdView)webView).getAdListener();
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        } catch (RuntimeException re) {
            Log.e("APSAdMobCustomBannerSingleEvent", "Fail to execute onAdClosed method during runtime", re);
            a_2.b(APSEventSeverity.ERROR, APSEventType.EXCEPTION,
                "Fail to execute onAdClosed method during runtime in " +
                    "APSAdMobCustomBannerSingleEvent", re);
        }
    }

    /**
     * Deprecated. Callback when the ad leaves the app.
     */
    @Deprecated
    @Override
    public void onAdLeftApplication(View view) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAdOpen(View view) {
        try {
            // Same lookup as onAdClosed, but here the AdView's listener is told the ad opened.
            View webView = a1.b(view, AdView.class);

            if (webView != null) {
                final AdListener adListener = ((AdView)webView).getAdListener();
                if (adListener != null) {
                    adListener.onAdOpened();
                }
            }
        } catch (RuntimeException re) {
            Log.e("APSAdMobCustomBannerSingleEvent", "Fail to execute onAdOpen method during runtime", re);
            a_2.b(APSEventSeverity.ERROR, APSEventType.EXCEPTION,
                "Fail to execute onAdOpen method during runtime in " +
                    "APSAdMobCustomBannerSingleEvent", re);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onImpressionFired(View view) {
        try {
            // Same lookup again, and here an impression is forwarded as onAdImpression.
            View webView = a1.b(view, AdView.class);

            if (webView != null) {
                final AdListener adListener = ((AdView)webView).getAdListener();
                if (adListener != null) {
                    adListener.onAdImpression();
                }
            }
        } catch (RuntimeException re) {
            Log.e("APSAdMobCustomBannerSingleEvent", "Fail to execute onImpressionFired method during runtime", re);
            a_2.b(APSEventSeverity.ERROR, APSEventType.EXCEPTION,
                "Fail to execute onImpressionFired method during runtime in " +
                    "APSAdMobCustomBannerSingleEvent", re);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAdClicked(View view) {
        try {
            View webView = a1.b(view, AdView.class);

            if (webView != null) {

                final AdListener adListener = ((AdView)webView).getAdListener();
                if (adListener != null) {
                }
            }
        } catch (RuntimeException re) {
            Log.e("APSAdMobCustomBannerSingleEvent", "Fail to execute onAdClicked method during runtime", re);
            a_2.b(APSEventSeverity.ERROR, APSEventType.EXCEPTION,
                "Fail to execute onAdClicked method during runtime in " +
                    "APSAdMobCustomBannerSingleEvent", re);
        }
    }

    /**
     * Returns the value last given to setExpectedWidth, or 0 if it was never called.
     */
    public int getExpectedWidth() {
        return this.expectedWidth;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setExpectedWidth(final int width) {
        // Stored only. Apart from the getter, onAdLoaded is the one reader, so it must be set
        // before a load completes to affect the a1.e call.
        this.expectedWidth = width;
    }

    /**
     * Returns the value last given to setExpectedHeight, or 0 if it was never called.
     */
    public int getExpectedHeight() {
        return this.expectedHeight;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setExpectedHeight(final int height) {
        // Stored only, and read by onAdLoaded together with the expected width when it calls a1.e.
        this.expectedHeight = height;
    }
}
