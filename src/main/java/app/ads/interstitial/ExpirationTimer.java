/*
 * Schedules an ad's expiration on the main thread: run() works out the time left until expiryTime
 * and posts a delayed task that releases the response's adapter, marks the ad expired and posts an
 * ExpiredEvent. The ad's expirationTask field is the guard against scheduling twice and is cleared
 * once expiration fires.
 */
package app.ads.interstitial;

import android.util.Log;

import app.ads.internal.AdResponse;
import app.ads.internal.ErrorInfo;
import app.ads.internal.Logger;

public class ExpirationTimer implements Runnable {

    public final InterstitialAd2 ad;
    public final long expiryTime;

    public ExpirationTimer(InterstitialAd2 ad, long expiryTime) {
        this.ad = ad;
        this.expiryTime = expiryTime;
    }

    @Override
    public void run() {

        // Paranoia Check
        if (ad.expirationTask != null) {
            Log.e(InterstitialAd2.LOG.getTag(), "Expiration timer already running");
            return;
        }

        // A destroyed ad gets no timer, so nothing is posted for it.
        if (ad.destroyed) {
            return;
        }

        // Clamped at zero, so an expiry already in the past fires on the next main-loop turn; for
        // example, expiry 5000 ms ago gives 0, while expiry at now plus 30000 gives 30000.
        final long delayMS = Math.max(expiryTime - System.currentTimeMillis(), 0L);
        if (Logger.isLoggable(Log.DEBUG)) {
            String.format("Ad for placementId: %s will expire in %d ms", ad.placementId, delayMS);
        }

        ad.expirationTask = new Runnable() {
            @Override
            public void run() {

                // Checked again when the task fires, because the ad may have been destroyed during
                // the delay.
                if (ad.destroyed) {
                    return;
                }

                final AdResponse response = ad.response;
                final boolean responseDoesNotExist = response == null;

                // With no response there is nothing to expire; expirationTask stays set, so later
                // run() calls still refuse to schedule.
                if (responseDoesNotExist) {
                    return;
                }

                if (response != null) {
                    InterstitialAdAdapter adapter = (InterstitialAdAdapter) response.adapter;
                    if (adapter != null) {
                        adapter.release();
                    }
                }

                ad.expired = true;
                // Cleared only after the adapter is released and the expired flag is set, which
                // lets a later run() schedule a new timer.
                ad.expirationTask = null;

                ErrorInfo error = new ErrorInfo(
                        InterstitialAd2.class.getName(),
                        String.format("Ad expired for placementId: %s", ad.placementId),
                        -1);

                if (Logger.isLoggable(Log.DEBUG)) {
                    error.toString();
                }

                // Dispatch event
                InterstitialAd2.mainHandler.post(new ExpiredEvent(ad, error));
            }
        };

        // Schedule the expiration
        InterstitialAd2.mainHandler.postDelayed(ad.expirationTask, delayMS);
    }

}
