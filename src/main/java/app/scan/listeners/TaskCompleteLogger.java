/*
 * Stateless completion listener for Play services tasks. It checks whether the task succeeded and,
 * on failure, reads the task's exception.
 */
package app.scan.listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Objects;

import qrcode.reader.ui.main.MainScanFragment;

public final class TaskCompleteLogger<TResult> implements OnCompleteListener<TResult> {
    /**
     * The class has no fields, so this one shared instance can be passed for any task.
     */
    public static final TaskCompleteLogger<?> INSTANCE = new TaskCompleteLogger<>();

    @Override
    public final void onComplete(Task<TResult> task) {
        if (task.isSuccessful()) {
            Objects.requireNonNull(MainScanFragment.Companion);
            String tag = MainScanFragment.TAG;
        } else {
            Objects.requireNonNull(MainScanFragment.Companion);
            String tag = MainScanFragment.TAG;
            task.getException();
        }
    }
}
