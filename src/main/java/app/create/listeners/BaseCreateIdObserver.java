package app.create.listeners;

import androidx.lifecycle.Observer;

import qrcode.reader.ui.create.BaseCreateActivity;

/**
 * Passes each emitted id to the activity, storing it in savedId before onEntityInserted receives
 * it.
 */
public final class BaseCreateIdObserver<T> implements Observer<Long> {

    public final BaseCreateActivity activity;

    public BaseCreateIdObserver(BaseCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Long it) {
        z.a.a_2.c.c("id::::" + it, new Object[0]);
        r.w.b.n_2.d(it, "it");
        activity.savedId = it;
        activity.onEntityInserted(activity.savedId);
    }
}
