/*
 * The error handler for a purchase restore in PROActivity. It hides the loading dialog and logs
 * the error with Timber, then clears pin_lock_psw and sets isVip to false in LocalConfig.
 */
package app.scan.listeners;

import timber.log.Timber;

import qrcode.reader.repository.local.LocalConfig;
import qrcode.reader.ui.main.PROActivity;

public final class RestoreErrorConsumer2<T> implements io.reactivex.functions.Consumer<Object> {
    public final PROActivity activity;

    public RestoreErrorConsumer2(PROActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void accept( Object o) {
        Throwable throwable = (Throwable) o;
        // The dialog is hidden first, before the logging and the config writes.
        this.activity.hideLoadingDialog();

        final StringBuilder builder = new StringBuilder();
        builder.append("结果：：");
        builder.append( throwable);
        Object[] args = new Object[0];
        Timber.d(builder.toString());

        LocalConfig config = LocalConfig.instance;
        config.saveString("pin_lock_psw", null);
        config.saveBoolean("isVip", false);
    }
}
