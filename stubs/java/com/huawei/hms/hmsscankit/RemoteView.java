// Stand-in for Huawei Scan Kit's RemoteView (not served by Maven Central): a camera view that
// scans continuously. It runs on the device's Camera1 API and decodes each preview frame's luma
// with zxing (see ScanUtil), reporting found codes to the result callback on the main thread.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.huawei.hms.ml.scan.HmsScan;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /** Reported to the error callback when no camera can be opened. */
    public static final int ERROR_CAMERA_UNAVAILABLE = 1;

    private final boolean continuouslyScan;
    private final SurfaceView surfaceView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService decoder = Executors.newSingleThreadExecutor();
    private OnResultCallback resultCallback;
    private OnErrorCallback errorCallback;
    private Camera camera;
    private boolean paused;
    private boolean decoding;
    private boolean lightOn;

    private RemoteView(Context context, boolean continuouslyScan) {
        super(context);
        this.continuouslyScan = continuouslyScan;
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.resultCallback = callback;
    }

    public void setOnErrorCallback(OnErrorCallback callback) {
        this.errorCallback = callback;
    }

    /** After onDestroy, makes the view ready to decode again (a frame dropped by the shutdown is let go). */
    public synchronized void onCreate(Bundle savedInstanceState) {
        if (decoder.isShutdown()) {
            decoder = Executors.newSingleThreadExecutor();
            decoding = false;
        }
    }

    public void onStart() {
    }

    /** Opens the back camera and starts the preview; frames are decoded from then on. */
    public void onResume() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (Exception e) {
            camera = null;
        }
        if (camera == null) {
            if (errorCallback != null) {
                errorCallback.onError(ERROR_CAMERA_UNAVAILABLE);
            }
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (Exception ignored) {
            // The preview is attached again when the surface is created.
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    public void onPause() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            lightOn = false;
        }
    }

    public void onStop() {
    }

    public synchronized void onDestroy() {
        onPause();
        decoder.shutdownNow();
    }

    public void pauseContinuouslyScan() {
        paused = true;
    }

    public void resumeContinuouslyScan() {
        paused = false;
    }

    public boolean getLightStatus() {
        return lightOn;
    }

    /** Turns the torch on or off, where the camera has one. */
    public void switchLight() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return;
        }
        lightOn = !lightOn;
        parameters.setFlashMode(lightOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (paused || decoding || resultCallback == null || camera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decoding = true;
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final HmsScan[] found = ScanUtil.decode(
                        new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        decoding = false;
                        if (found.length > 0 && !paused && resultCallback != null) {
                            if (!continuouslyScan) {
                                paused = true;
                            }
                            resultCallback.onResult(found);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (Exception ignored) {
                // Without a display the frames still arrive.
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public static class Builder {
        private Context context;
        private boolean continuouslyScan;

        public Builder setContext(Activity activity) {
            this.context = activity;
            return this;
        }

        public Builder setContinuouslyScan(boolean continuouslyScan) {
            this.continuouslyScan = continuouslyScan;
            return this;
        }

        /** Every format is scanned here, whatever the mask. */
        public Builder setFormat(int format, int... more) {
            return this;
        }

        public Builder enableReturnBitmap() {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context, continuouslyScan);
        }
    }
}
