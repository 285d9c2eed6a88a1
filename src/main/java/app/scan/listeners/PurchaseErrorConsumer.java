/*
 * Error handler for a purchase stream. On any Throwable it sets isVip to false and pin_lock_psw to
 * null in LocalConfig, shows the ad container again, and logs the error.
 */
package app.scan.listeners;

import timber.log.Timber;

import android.widget.FrameLayout;

import androidx.core.view.ViewKt;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.repository.local.LocalConfig;
import qrcode.reader.ui.main.MainActivity;

public final class PurchaseErrorConsumer<T> implements io.reactivex.functions.Consumer<Object> {
    public final MainActivity mainActivity;

    public PurchaseErrorConsumer(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public final void accept(Object o) {
        Throwable e = (Throwable) o;
        LocalConfig.INSTANCE.saveBoolean("isVip", false);
        LocalConfig.INSTANCE.saveString("pin_lock_psw", null);
        FrameLayout frameLayout = (FrameLayout) this.mainActivity.findCachedView(R.id.ad_view_container);
        // The container is looked up through the view cache and null-checked, so the stored values
        // are reset even when it is absent.
        if (frameLayout != null) {
            ViewKt.setVisible(frameLayout, true);
        }
        Timber.d("结果：：" + e);
    }
}
