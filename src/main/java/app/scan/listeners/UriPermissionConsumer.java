package app.scan.listeners;

import android.net.Uri;

import p.b.d0.e.g_2;
import qrcode.reader.ui.main.MainScanFragment;
import qrcode.reader.ui.main.MainScanFragment$UriCallback;
import r.w.b.Intrinsics;

public final class UriPermissionConsumer<T> implements g_2 {
    public final Uri uri;
    public final MainScanFragment$UriCallback callback;

    public UriPermissionConsumer(Uri uri, MainScanFragment$UriCallback callback) {
        this.uri = uri;
        this.callback = callback;
    }

    @Override // p.b.d0.e.g_2
    public void accept(Object o) {
        // Field b of the emitted value decides the path. When it is true, the stored uri goes to
        // MainScanFragment.handleUri. Otherwise only i.a.a.l.a_2.a() runs.
        if (((j.v.a.e) o).b) {
            MainScanFragment mainScanFragment = this.callback.this$0;
            Uri uri = this.uri;
            Intrinsics.d(uri, "uri");
            MainScanFragment.handleUri(mainScanFragment, uri);
            return;
        }
        i.a.a.l.a_2.a();
    }
}
