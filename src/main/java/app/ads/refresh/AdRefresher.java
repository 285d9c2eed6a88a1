/*
 * Refresh loop for an inline ad: each run checks that the ad is alive, attached, in a resumed
 * activity, shown, not expanded and refresh-enabled, and if so asks the factory's handler to
 * refresh it. A run that gets past the early exits always reposts itself on the main looper after
 * the ad's refresh interval, whether or not a refresh was requested. The loop therefore stops only
 * when the ad is gone, destroyed or detached, or has no activity.
 */
package app.ads.refresh;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.verizon.ads.ActivityStateManager;
import com.verizon.ads.VASAds;
import com.verizon.ads.inlineplacement.InlineAdFactory;

import app.ads.internal.Logger;
import app.ui.util.ViewUtils;

import java.lang.ref.WeakReference;

/**
 * For refreshing ads
 */
public class AdRefresher implements Runnable {

    public static final Logger LOG = new Logger(AdRefresher.class.getSimpleName());
    /**
     * Shared by every refresher, so all reposted runs execute on the main thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    // The ad to refresh
    public WeakReference<InlineAd> adRef;

    // The factory to get ad from
    public InlineAdFactory adFactory;
    public boolean isRefreshing;

    public AdRefresher(InlineAdFactory factory) {
        this.adFactory = factory;
    }

    @Override
    public void run() {
        // adRef must be assigned before the first run, because the constructor leaves it null.
        final InlineAd ad = adRef.get();
        if (ad == null || ad.isDestroyed()) {
            return;
        }

        if (!ad.isAttached()) {
            // Don't schedule another attempt in case the ad was detached
            return;
        }

        if (ViewUtils.findActivity(ad) == null) {
            // Don't schedule another attempt in case no activity is found for the ad
            return;
        }

        boolean canRefresh = false;
        Activity activity = ViewUtils.findActivity(ad);
        if (activity != null) {
            // Only the RESUMED state counts as foreground; a paused or stopped activity skips this
            // refresh, but the loop keeps going.
            final boolean foreground = VASAds.s.a(activity) == ActivityStateManager.ActivityState.RESUMED;
            AdController adapter = (AdController) ad.state.adapter;
            final boolean notDestroyed = adapter != null && !adapter.isDestroyed();
            // notExpanded already includes notDestroyed, so the adapter is null-checked before
            // isExpanded is called.
            final boolean notExpanded = notDestroyed && !adapter.isExpanded();
            final boolean isShown = ad.isShown();
            canRefresh = notDestroyed
                    && notExpanded
                    && isShown
                    && foreground
                    && ad.refreshEnabled;

        }

        if (canRefresh) {
            if (Logger.isLoggable(Log.DEBUG)) {
                String.format("Requesting refresh for ad: %s", ad);
            }
            // Ask the factory to refresh the ad
            InlineAdFactory.h_2 task = new InlineAdFactory.h_2(ad);
            // Only requests the refresh; it happens when the factory's handler processes message
            // code 3 with the wrapped ad.
            adFactory.g.sendMessage(adFactory.g.obtainMessage(3, task));
        } else {
            if (Logger.isLoggable(Log.DEBUG)) {
                String.format("Ad in not is a valid state for refresh, skipping refresh for ad: %s", ad);
            }
        }

        // Schedule the next refresh call
        mainHandler.postDelayed(this, ad.getRefreshInterval());

    }
}
