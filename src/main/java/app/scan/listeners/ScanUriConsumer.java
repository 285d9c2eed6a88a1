package app.scan.listeners;

import android.net.Uri;

import java.util.Objects;

import qrcode.reader.ui.main.ScannerFragment;

public final class ScanUriConsumer<T> implements p.b.d0.e.g_2 {
    public final  Uri uri;

    public final  ScannerFragment.ImagePickCallback holder;

    public ScanUriConsumer( Uri uri, ScannerFragment.ImagePickCallback holder) {
        this.uri = uri;
        this.holder = holder;
    }

    @Override
    public void accept( Object o) {
        // Decodes the picked image on a worker thread once the permission is granted
        if (((j.v.a.e) o).b) {
            ScannerFragment fragment = this.holder.fragment;
            Uri uri = this.uri;

            r.w.b.n_2.d(uri, "uri");
            String tag = ScannerFragment.TAG;
            Objects.requireNonNull(fragment);
            new Thread(new ImageScanRunnable(fragment, uri)).start();
        } else {
            i.a.a.l.a_2.a();
        }
    }
}
