package app.scan.listeners;

import app.event.IntBox;
import qrcode.reader.ui.main.MainActivity;

public final class MainActivityConsumer<T> implements p.b.x.g_2 {
    public final MainActivity activity;

    public MainActivityConsumer( MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void accept( Object o) {
        IntBox it = (IntBox) o;
        this.activity.selectPage(it.value);
    }
}
