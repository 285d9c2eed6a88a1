/*
 * Handles a failed purchase restore on the PRO screen. It hides the loading dialog, logs the
 * error, clears the stored PIN lock password and sets isVip to false.
 */
package app.scan.listeners;

import io.reactivex.functions.Consumer;

import qrcode.reader.repository.local.LocalConfig;
import qrcode.reader.ui.main.ActPROActivity;

public final class RestoreErrorConsumer<T> implements Consumer {
    public final ActPROActivity activity;

    public RestoreErrorConsumer(ActPROActivity actPROActivity) {
        this.activity = actPROActivity;
    }

    @Override
    public void accept(Object o) {
        Throwable th = (Throwable) o;
        // The dialog is hidden first, so the UI is released even if logging or saving the config
        // fails.
        this.activity.hideLoadingDialog();
        String message = "\u7ed3\u679c\uff1a\uff1a" + th;
        Object[] args = new Object[0];
        z.a.a_2.c.c(message, args);
        LocalConfig config = LocalConfig.INSTANCE;
        // Any error from the restore clears VIP status, the same way ResetVipErrorConsumer does.
        config.saveString("pin_lock_psw", null);
        config.saveBoolean("isVip", false);
    }
}
