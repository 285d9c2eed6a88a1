package app.scan.listeners;

import android.net.Uri;

import io.reactivex.functions.Consumer;
import qrcode.reader.ui.main.MainScanFragment;

public final class UriPermissionConsumer implements Consumer {
    public final Uri uri;
    public final MainScanFragment callback;

    public UriPermissionConsumer(Uri uri, MainScanFragment callback) {
        this.uri = uri;
        this.callback = callback;
    }

    @Override // io.reactivex.functions.Consumer
    public void accept(Object o) {
        // Field b of the emitted value decides the path. When it is true, the stored uri goes to
        // MainScanFragment.decodeGalleryImage. Otherwise only the loading dialog is dismissed.
        if (((com.tbruyelle.rxpermissions2.Permission) o).granted) {
            MainScanFragment mainScanFragment = this.callback;
            Uri uri = this.uri;
            mainScanFragment.decodeGalleryImage(uri);
            return;
        }
        qrcode.reader.ui.utils.LoadingDialogHelper.dismiss();
    }
}
