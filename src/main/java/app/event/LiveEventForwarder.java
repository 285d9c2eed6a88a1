/*
 * Observes a value and passes each value it receives to a LiveEvent by calling setValue, so the
 * event repeats the observed stream.
 */
package app.event;

import androidx.lifecycle.Observer;

import qrcode.reader.event.LiveEvent;

public final class LiveEventForwarder<T> implements Observer<T> {
    public final LiveEvent liveEvent;

    public LiveEventForwarder(LiveEvent liveEvent) {
        this.liveEvent = liveEvent;
    }

    @Override
    public final void onChanged(T t) {
        this.liveEvent.setValue(t);
    }
}
