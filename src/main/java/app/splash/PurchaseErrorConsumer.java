package app.splash;

import p.b.x.g_2;

import qrcode.reader.repository.local.LocalConfig;

import z.a.a_2;

public final class PurchaseErrorConsumer<T> implements g_2 {
    public static final PurchaseErrorConsumer instance = new PurchaseErrorConsumer();

    @Override
    public final void accept(Object value) {
        Throwable error = (Throwable) value;
        LocalConfig localConfig = LocalConfig.instance;
        localConfig.saveBoolean("isVip", false);
        localConfig.saveString("pin_lock_psw", null);
        a_2.c.c("结果：：" + error, new Object[0]);
    }
}
