/*
 * Treats any error passed to it as having no valid purchase: it clears the VIP flag and the saved
 * PIN lock password, then logs the error.
 */
package app.splash;

import io.reactivex.functions.Consumer;

import qrcode.reader.repository.local.LocalConfig;

import timber.log.Timber;

public final class PurchaseErrorConsumer<T> implements Consumer<Object> {
    public static final PurchaseErrorConsumer<Object> instance = new PurchaseErrorConsumer();

    @Override
    public final void accept(Object value) {
        Throwable error = (Throwable) value;
        LocalConfig localConfig = LocalConfig.instance;
        localConfig.saveBoolean("isVip", false);
        localConfig.saveString("pin_lock_psw", null);
        Timber.d("结果：：" + error);
    }
}
