/*
 * Shows a one-time sliding hint dialog on the food-facts detail screen in response to ad state
 * changes. Nothing happens until the activity's isLoaded flag is true and LocalConfig still
 * reports the first-open flag. Showing the hint saves false under is_first_open_food_facts.
 * Whether the hint needs an ad to have been shown depends on which state arrived.
 */
package app.productdetail;

import androidx.lifecycle.Observer;

import qrcode.reader.repository.local.LocalConfig;
import qrcode.reader.ui.scanResultA.AOpenFoodFactsDetailActivity;
import qrcode.reader.utils.DialogUtils;
import qrcode.reader.viewmodels.AdViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class AdStateObserver implements Observer {
    public final AOpenFoodFactsDetailActivity activity;

    public AdStateObserver(AOpenFoodFactsDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        // A null value skips the switch and goes straight to the fallback check below.
        AdViewModel.AdState adState = (AdViewModel.AdState) value;
        if (adState != null) {
            // Ordinals 3, 4 and 6 need adShown to equal TRUE and ordinal 5 does nothing. Every
            // other ordinal falls through to the fallback, which needs FALSE, so a null adShown
            // never shows the hint.
            switch (adState.ordinal()) {
                case 3:
                case 4:
                case 6:
                    if (activity.isLoaded) {
                        LocalConfig localConfig = LocalConfig.instance;
                        if (localConfig.isFirstOpenFoodFacts() && Intrinsics.areEqual(activity.adShown, Boolean.TRUE)) {
                            DialogUtils.instance.showSlidingHintDialog(activity);
                            localConfig.saveBoolean("is_first_open_food_facts", false);
                            // Each case returns, so these ordinals never reach the fallback check.
                            return;
                        }
                        return;
                    }
                    return;
                case 5:
                    return;
                default:
                    break;
            }
        }
        // Missing or any other state: show the hint only when no ad was shown
        if (activity.isLoaded) {
            LocalConfig localConfig = LocalConfig.instance;
            if (localConfig.isFirstOpenFoodFacts() && Intrinsics.areEqual(activity.adShown, Boolean.FALSE)) {
                DialogUtils.instance.showSlidingHintDialog(activity);
                localConfig.saveBoolean("is_first_open_food_facts", false);
            }
        }
    }
}
