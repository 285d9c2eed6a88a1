/*
 * Logs each Long id a LiveData emits, stores it as the activity's savedId, then passes it to
 * onEntityInserted.
 */
package app.create.listeners;

import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

import qrcode.reader.ui.create.BaseCreateActivity;

public final class BaseCreateIdObserver implements Observer<Long> {

    public final BaseCreateActivity activity;

    public BaseCreateIdObserver(BaseCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Long it) {
        Timber.d("id::::" + it);
        // A null id throws NullPointerException here, before savedId changes; savedId is set first
        // so onEntityInserted sees the new value.
        Intrinsics.checkNotNullExpressionValue(it, "it");
        activity.savedId = it;
        activity.onEntityInserted(activity.savedId);
    }
}
