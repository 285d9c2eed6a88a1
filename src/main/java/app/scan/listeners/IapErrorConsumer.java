/*
 * Error handler for a purchase stream: on any error it clears the local VIP flag, saves a null
 * pin_lock_psw value and logs the error.
 */
package app.scan.listeners;

import qrcode.reader.repository.local.LocalConfig;

public final class IapErrorConsumer<T> implements io.reactivex.functions.Consumer {
    public static final IapErrorConsumer INSTANCE = new IapErrorConsumer();

    @Override
    public void accept(Object it) {
        LocalConfig localConfig = LocalConfig.INSTANCE;
        localConfig.saveBoolean("isVip", false);
        localConfig.saveString("pin_lock_psw", null);
        timber.log.Timber.d("结果：：" + it, new Object[0]);
    }
}
