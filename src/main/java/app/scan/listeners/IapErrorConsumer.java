package app.scan.listeners;

import qrcode.reader.repository.local.LocalConfig;

public final class IapErrorConsumer<T> implements p.b.x.g_2 {
    public static final IapErrorConsumer INSTANCE = new IapErrorConsumer();

    @Override
    public void accept(Object it) {
        LocalConfig localConfig = LocalConfig.INSTANCE;
        localConfig.saveBoolean("isVip", false);
        localConfig.saveString("pin_lock_psw", null);
        z.a.a_2.c.c("结果：：" + it, new Object[0]);
    }
}
