/*
 * A single shared RxJava error handler for the purchase query. On any error it writes isVip as
 * false and clears pin_lock_psw in LocalConfig, then logs the error with Timber.
 */
package app.scan.listeners;

import qrcode.reader.repository.local.LocalConfig;

public final class ClearVipErrorConsumer<T> implements io.reactivex.functions.Consumer {

    @Override
    public void accept( Object o) {
        Throwable throwable = (Throwable) o;

        LocalConfig config = LocalConfig.instance;
        config.saveBoolean("isVip", false);
        // The stored value under pin_lock_psw is cleared on every error, together with the VIP
        // flag.
        config.saveString("pin_lock_psw", null);

        final StringBuilder builder = new StringBuilder();
        builder.append("结果：：");
        builder.append( throwable);
        Object[] args = new Object[0];
        timber.log.Timber.d(builder.toString(), args);
    }

    public static final ClearVipErrorConsumer INSTANCE;

    static {
        ClearVipErrorConsumer consumer = new ClearVipErrorConsumer();
        INSTANCE = consumer;
    }
}
