/*
 * An RxJava consumer that switches MainActivity to the page whose index arrives in an IntBox
 * event.
 */
package app.scan.listeners;

import app.event.IntBox;
import qrcode.reader.ui.main.MainActivity;

public final class MainActivityConsumer<T> implements io.reactivex.functions.Consumer<Object> {
    public final MainActivity activity;

    public MainActivityConsumer( MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void accept( Object o) {
        // Every item on the stream must be an IntBox, or this cast throws ClassCastException.
        IntBox it = (IntBox) o;
        this.activity.selectPage(it.value);
    }
}
