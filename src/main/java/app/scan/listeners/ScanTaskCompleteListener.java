/*
 * A completion listener for a Firebase auth task, shared as a single instance typed to AuthResult.
 * It branches on isSuccessful and reads the scanner fragment's tag in both branches.
 */
package app.scan.listeners;

import java.util.Objects;

public final class ScanTaskCompleteListener<TResult>  implements com.google.android.gms.tasks.OnCompleteListener<TResult> {
    public static final ScanTaskCompleteListener<com.google.firebase.auth.AuthResult> INSTANCE = new ScanTaskCompleteListener<>();

    @Override
    public final void onComplete( com.google.android.gms.tasks.Task<TResult> task) {
        // Neither outcome is reported; on failure the exception is only fetched
        if ( task.isSuccessful() ) {
            Objects.requireNonNull( qrcode.reader.ui.main.ScannerFragment.Companion );
            String tag = qrcode.reader.ui.main.ScannerFragment.TAG;
        } else {
            Objects.requireNonNull( qrcode.reader.ui.main.ScannerFragment.Companion );
            String tag = qrcode.reader.ui.main.ScannerFragment.TAG;
            task.getException();
        }

    }
}
