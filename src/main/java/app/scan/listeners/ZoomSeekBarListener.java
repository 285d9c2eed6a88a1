/*
 * Applies the zoom seekBar's progress to the camera preview on every change, whether it comes from
 * the user or from a setProgress call; the start and stop of tracking are ignored.
 */
package app.scan.listeners;

import android.widget.SeekBar;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.main.ScannerFragment;
import qrcode.reader.views.camera.CameraPreview;

public final class ZoomSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final ScannerFragment scannerFragment;

    public ZoomSeekBarListener(ScannerFragment scannerFragment) {
        this.scannerFragment = scannerFragment;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        CameraPreview cameraPreview = (CameraPreview) this.scannerFragment.findCachedView(R.id.mCameraPreview);
        // Uses the same 1/1000 scale as CameraZoomListener, so progress 1000 maps to zoom 1.0f.
        float zoom = ((float) progress) / 1000.0f;
        cameraPreview.setZoom(zoom);
    }
}
