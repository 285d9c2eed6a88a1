/*
 * On each click, looks up the listener on the held adapter and calls onEvent on it, skipping the
 * call when no listener is set.
 */
package app.vast.ad;

import android.view.View;

import com.verizon.ads.interstitialvastadapter.InterstitialVASTAdapter;

import app.ads.internal.interstitial.InterstitialAd;
import app.ads.interstitial.InterstitialAdAdapter;

/**
 * Notifies the interstitial adapter's listener when a view is clicked.
 */
public class InterstitialClickListener implements View.OnClickListener {
    public final InterstitialAdapterHolder adapter;

    public InterstitialClickListener(InterstitialAdapterHolder adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The holder's adapter field must be an InterstitialVASTAdapter for this cast to succeed.
        InterstitialAdAdapter.AdListener2 listener = ((InterstitialVASTAdapter)adapter.adapter).e;
        if (listener != null) {
            ((InterstitialAd.AdEventListener) listener).onEvent();
        }

    }
}
