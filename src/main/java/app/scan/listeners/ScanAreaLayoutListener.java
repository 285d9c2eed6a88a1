/*
 * Re-lays out the scanner's scan area each time the observed view's bounds change. It takes the
 * camera preview's current aspect offset and gives it to the scan area control before asking it to
 * lay out. The new and old bounds passed to the callback are not used.
 */
package app.scan.listeners;

import android.view.View;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.main.ScannerFragment;
import qrcode.reader.views.camera.CameraPreview;
import qrcode.reader.views.camera.ScanAreaControl;

public final class ScanAreaLayoutListener implements View.OnLayoutChangeListener {
    public final ScannerFragment scannerFragment;

    public ScanAreaLayoutListener(ScannerFragment scannerFragment2) {
        this.scannerFragment = scannerFragment2;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        ScannerFragment scannerFragment = this.scannerFragment;
        ((ScanAreaControl) scannerFragment.findCachedView(R.id.scanAreaControl))
                .setAspectOffset(((CameraPreview) scannerFragment.findCachedView(R.id.mCameraPreview)).getAspectOffset());
        ((ScanAreaControl) scannerFragment.findCachedView(R.id.scanAreaControl)).layoutScanArea();
    }
}
