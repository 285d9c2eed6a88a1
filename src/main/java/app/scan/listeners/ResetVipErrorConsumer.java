/*
 * Handles an error from a purchase check by clearing the stored PIN lock password, setting isVip
 * to false and logging the error. It is a stateless shared instance.
 */
package app.scan.listeners;

import io.reactivex.functions.Consumer;

import qrcode.reader.repository.local.LocalConfig;

public final class ResetVipErrorConsumer<T> implements Consumer {
    public static final ResetVipErrorConsumer INSTANCE = new ResetVipErrorConsumer<>();

    @Override
    public void accept(Object o) {
        Throwable th = (Throwable) o;
        LocalConfig config = LocalConfig.INSTANCE;
        // The error itself is not examined, so any failure at all removes VIP status and the PIN
        // lock.
        config.saveString("pin_lock_psw", null);
        config.saveBoolean("isVip", false);
        String message = "\u7ed3\u679c\uff1a\uff1a" + th;
        Object[] args = new Object[0];
        timber.log.Timber.d(message, args);
    }
}
