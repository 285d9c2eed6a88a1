/*
 * Holds the state of one interstitial ad slot: its AdState LiveData, a loaded flag, a retry
 * counter and a loader, which the constructor always leaves null.
 */
package app.ads;

import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.atomic.AtomicInteger;

import ads.admob.interstitial.InterstitialAdLoader;
import qrcode.reader.viewmodels.AdViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class AdSlot {
    public MutableLiveData<AdViewModel.AdState> state;

    public boolean loaded;

    public AtomicInteger retryCount;
    public InterstitialAdLoader ad;

    public AdSlot(
            final String adUnitId,
            final MutableLiveData<AdViewModel.AdState> state,
            final boolean loaded,
            final boolean flag,
            final AtomicInteger retryCount,
            final InterstitialAdLoader ad,
            final int flags
    ) {
        final boolean loaded2;
        if ((flags & 4) != 0) loaded2 = false;
        else loaded2 = loaded;
        // Bit 16 swaps in a new counter at zero, so the null retryCount passed by the short
        // constructor gets through the non-null check below; bit 4 likewise forces loaded to
        // false.
        final AtomicInteger retryCount2 = (((flags & 16) != 0) ? (new AtomicInteger(0)) : retryCount);
        final InterstitialAdLoader ad2 = null;
        Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(retryCount2, "retryCount");
        this.state = state;
        this.loaded = loaded2;
        this.retryCount = retryCount2;
        this.ad = ad2;
    }

    // A new slot: not loaded, no retries yet, no ad.
    public AdSlot(final String adUnitId, final MutableLiveData<AdViewModel.AdState> state) {
        this(adUnitId, state, false, false, null, null, 4 | 16);
    }

    /**
     * True only when a loader is held and it already carries an interstitialAd.
     */
    public final boolean hasAd() {
        final InterstitialAdLoader ad = this.ad;
        return ad != null && ad.interstitialAd != null;
    }
}
