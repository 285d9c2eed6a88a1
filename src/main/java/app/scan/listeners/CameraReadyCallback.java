/*
 * On a display change, updates the scanner fragment's camera preview and scan area. The preview
 * takes the new rotation, the scan area control lays itself out again, and the preview then takes
 * the control's view finder size.
 */
package app.scan.listeners;

import app.scan.util.DisplayUtils;
import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.main.ScannerFragment;
import qrcode.reader.views.camera.CameraPreview;
import qrcode.reader.views.camera.ScanAreaControl;

public final class CameraReadyCallback implements DisplayUtils.DisplayChangeListener {
    public final ScannerFragment fragment;

    public CameraReadyCallback(ScannerFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onChanged() {
        ((CameraPreview)this.fragment._$_findCachedViewById(R.id.mCameraPreview)).updateDisplayRotation();
        ((ScanAreaControl)this.fragment._$_findCachedViewById(R.id.scanAreaControl)).layoutScanArea();
        CameraPreview preview = (CameraPreview)this.fragment._$_findCachedViewById(R.id.mCameraPreview);
        ScanAreaControl control = (ScanAreaControl)this.fragment._$_findCachedViewById(R.id.scanAreaControl);
        // This runs after layoutScanArea, so the size it reads comes from the new layout.
        preview.setViewFinderSize(control.getViewFinderSize());
    }
}
