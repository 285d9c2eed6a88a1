/*
 * Keeps the camera preview's viewfinder size in step with the scan area: whenever ScanAreaControl
 * reports a change, its current viewfinder size is read and passed to
 * CameraPreview.setViewFinderSize.
 */
package app.scan.listeners;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.main.ScannerFragment;
import qrcode.reader.views.camera.CameraPreview;
import qrcode.reader.views.camera.ScanAreaControl;

public final class ViewFinderSizeListener implements ScanAreaControl.ScanAreaChangeListener {
    public final ScannerFragment scannerFragment;

    public ViewFinderSizeListener(ScannerFragment scannerFragment) {
        this.scannerFragment = scannerFragment;
    }

    @Override
    public final void onScanAreaChanged() {
        CameraPreview cameraPreview = (CameraPreview) this.scannerFragment.findCachedView(R.id.mCameraPreview);
        ScanAreaControl scanAreaControl = (ScanAreaControl) this.scannerFragment.findCachedView(R.id.scanAreaControl);
        // Both views are fetched on each call, so the size applied is the one the control holds at
        // the moment of the change.
        cameraPreview.setViewFinderSize(scanAreaControl.getViewFinderSize());
    }
}
