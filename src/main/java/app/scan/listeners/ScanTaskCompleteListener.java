package app.scan.listeners;

import java.util.Objects;

public final class ScanTaskCompleteListener<TResult>  implements com.google.android.gms.tasks.OnCompleteListener {
    public static final ScanTaskCompleteListener INSTANCE = new ScanTaskCompleteListener<>();

    @Override
    public final void onComplete( com.google.android.gms.tasks.Task task) {
        r.w.b.n_2.e(task, "task" );
        // Neither outcome is reported; on failure the exception is only fetched
        if ( task.p() ) {
            Objects.requireNonNull( qrcode.reader.ui.main.ScannerFragment.Companion );
            String tag = qrcode.reader.ui.main.ScannerFragment.TAG;
        } else {
            Objects.requireNonNull( qrcode.reader.ui.main.ScannerFragment.Companion );
            String tag = qrcode.reader.ui.main.ScannerFragment.TAG;
            task.l();
        }

    }
}
