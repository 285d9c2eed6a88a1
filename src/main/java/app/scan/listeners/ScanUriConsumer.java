/*
 * Handles the result of a runtime permission request for scanning an image picked from the
 * gallery. When permission is granted, a new thread runs GalleryScanTask with the fragment and the
 * image Uri. When it is denied, the loading dialog is dismissed.
 */
package app.scan.listeners;

import android.net.Uri;

import java.util.Objects;

import qrcode.reader.ui.main.ScannerFragment;

public final class ScanUriConsumer implements io.reactivex.functions.Consumer {
    public final  Uri uri;

    public final  ScannerFragment holder;

    public ScanUriConsumer( Uri uri, ScannerFragment holder) {
        this.uri = uri;
        this.holder = holder;
    }

    @Override
    public void accept( Object o) {
        // Decodes the picked image on a worker thread once the permission is granted
        if (((com.tbruyelle.rxpermissions2.Permission) o).granted) {
            ScannerFragment fragment = this.holder;
            Uri uri = this.uri;

            String tag = ScannerFragment.TAG;
            Objects.requireNonNull(fragment);
            // A plain thread keeps the image decoding off the thread that delivers the permission
            // result.
            new Thread(new GalleryScanTask(fragment, uri)).start();
        } else {
            qrcode.reader.ui.utils.LoadingDialogHelper.dismiss();
        }
    }
}
