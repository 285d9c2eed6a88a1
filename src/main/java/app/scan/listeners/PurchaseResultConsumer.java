/*
 * Applies queried purchases to the main screen. For every purchase whose original JSON is
 * non-empty, it stores isVip as true and hides both the ad container and the remove-ads label. A
 * null or empty list, or one where every JSON string is empty, changes nothing. The list is logged
 * in every case.
 */
package app.scan.listeners;

import timber.log.Timber;

import android.widget.FrameLayout;

import androidx.core.view.ViewKt;

import com.android.billingclient.api.Purchase;

import java.util.List;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.repository.local.LocalConfig;
import qrcode.reader.ui.main.MainActivity;
import qrcode.reader.views.gradient.GradientTextView;

public final class PurchaseResultConsumer<T> implements io.reactivex.functions.Consumer<Object> {
    public final MainActivity mainActivity;

    public PurchaseResultConsumer(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void accept(Object o) {
        List purchaseList = (List) o;
        boolean empty;
        boolean noValue;
        if (purchaseList == null || purchaseList.isEmpty()) {
            empty = true;
        } else {
            empty = false;
        }
        // The work repeats for each qualifying purchase; the writes give the same end state
        // whether one purchase qualifies or several do.
        if (!empty) {
            for (Object item : purchaseList) {
                String purchaseValue = ((Purchase) item).getOriginalJson();
                if (purchaseValue == null || purchaseValue.length() == 0) {
                    noValue = true;
                } else {
                    noValue = false;
                }
                if (!noValue) {
                    LocalConfig.INSTANCE.saveBoolean("isVip", true);
                    // Both views come from the view cache and are null-checked, so the VIP flag is
                    // stored even if the layout lacks them.
                    FrameLayout frameLayout = (FrameLayout) this.mainActivity.findCachedView(R.id.ad_view_container);
                    if (frameLayout != null) {
                        ViewKt.setVisible(frameLayout, false);
                    }
                    GradientTextView gradientTextView = (GradientTextView) this.mainActivity.findCachedView(R.id.tvRemoveAds);
                    if (gradientTextView != null) {
                        ViewKt.setVisible(gradientTextView, false);
                    }
                }
            }
        }
        Timber.d("结果：：" + purchaseList);
    }
}
