/*
 * When the camera preview reports a state change, reapplies the zoom held by the fragment's
 * seekBar, so the preview keeps the zoom the bar shows.
 */
package app.scan.listeners;

import android.widget.SeekBar;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.main.ScannerFragment;
import qrcode.reader.views.camera.CameraPreview;

public final class CameraZoomListener implements CameraPreview.PreviewStateListener {
    public final ScannerFragment scannerFragment;

    public CameraZoomListener(ScannerFragment scannerFragment) {
        this.scannerFragment = scannerFragment;
    }

    @Override
    public final void onPreviewStateChanged() {
        SeekBar seekBar = (SeekBar) this.scannerFragment.findCachedView(R.id.seekBar);
        int progress = seekBar.getProgress();
        CameraPreview cameraPreview = (CameraPreview) this.scannerFragment.findCachedView(R.id.mCameraPreview);
        // Progress is scaled by 1/1000, so progress 250 gives zoom 0.25f; ZoomSeekBarListener uses
        // the same scale.
        float zoom = ((float) progress) / 1000.0f;
        cameraPreview.setZoom(zoom);
    }
}
