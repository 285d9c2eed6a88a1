/*
 * Handles gestures from the scanner surface. A zoom delta is added to the seekBar's progress, so
 * zoom changes go through the seekBar rather than straight to the camera. A tapped point replaces
 * any pending autofocus request with a FocusTask posted to the camera controller's handler.
 */
package app.scan.listeners;

import android.os.Handler;
import android.widget.SeekBar;

import app.camera.CameraController;
import app.camera.FocusTask;
import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.main.ScannerFragment;
import qrcode.reader.views.camera.CameraPreview;
import qrcode.reader.views.camera.ScannerSurfaceView;

public final class ScannerZoomListener implements ScannerSurfaceView.ZoomFocusListener {
    public final ScannerFragment scannerFragment;

    public ScannerZoomListener(ScannerFragment scannerFragment) {
        this.scannerFragment = scannerFragment;
    }

    @Override
    public final void onZoomChanged(float delta) {
        SeekBar seekBar = (SeekBar) this.scannerFragment.findCachedView(R.id.seekBar);
        SeekBar seekBar2 = (SeekBar) this.scannerFragment.findCachedView(R.id.seekBar);
        float progress = ((float) seekBar2.getProgress()) + delta;
        // Math.round on a float NaN would give 0, so a NaN sum is rejected here instead. For
        // example, delta 12.6 on progress 300 gives 312.6, which rounds to 313, and setProgress
        // clamps results outside the bar's range.
        if (Float.isNaN(progress)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        seekBar.setProgress(Math.round(progress));
    }

    @Override
    public final void onFocusPointSelected(float x, float y) {
        // Each step is null-checked, so a tap that comes before the controller, its handler or its
        // focus callback exists does nothing.
        CameraController controller = CameraPreview.stateMachine.advance.controller;
        if (controller != null) {
            Handler handler = controller.handler;
            if (handler != null) {
                Runnable focusRunnable = controller.autoFocusCallback;
                if (focusRunnable != null) {
                    // Replace the pending focus request with one at the touched point
                    handler.removeCallbacks(focusRunnable);
                    controller.handler.post(new FocusTask(controller, x, y));
                }
            }
        }
    }
}
