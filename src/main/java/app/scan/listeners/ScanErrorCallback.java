/*
 * A shared error callback for the scan kit. It logs a debug message with the main scan fragment's
 * tag as the format text and "error" as the argument, and the error code is not included.
 */
package app.scan.listeners;

import com.huawei.hms.hmsscankit.OnErrorCallback;

import java.util.Objects;

import qrcode.reader.ui.main.MainScanFragment;

public final class ScanErrorCallback implements OnErrorCallback {
    public static final ScanErrorCallback INSTANCE = new ScanErrorCallback();

    @Override
    public final void onError(int errorCode) {
        Objects.requireNonNull(MainScanFragment.Companion);
        String tag = MainScanFragment.TAG;
        Object[] args = {"error"};
        timber.log.Timber.d(tag, args);
    }
}
