/*
 * Manages one Camera and its CameraController for a CameraState. The session and camera id stored
 * by load let accepts reject states that belong elsewhere, and configure uses them to open the
 * camera. Preview entry and exit attach the controller to the state and recompute its size, and
 * stop releases the camera and shuts down the scanner. configure must follow load with a non-null
 * id, because it unboxes cameraId and reads session.context.
 */
package app.camera;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;
import java.util.Timer;

import app.scan.CodeScanner;
import app.scan.EngineFactory;
import timber.log.Timber;

public class CameraPresenter implements CameraState2 {
    public CameraSession session;
    public Integer cameraId;

    public CameraController controller;



    @Override
    public void stop() {
        // Does nothing when no controller exists, so calling it twice has no effect.
        CameraController c = controller;
        if (c != null) {
            try {
                // Releases the camera first; the scanner's threads, timer and decoders are stopped
                // afterwards. A release failure is ignored so the rest of the teardown still runs.
                c.camera.release();
            } catch (Exception e) {
            }

            c.camera = null;
            Timber.d("相机关闭");

            CodeScanner f = c.frameProcessor;
            if (f != null) {
                // Clearing running before interrupting lets the worker threads see they should
                // stop.
                f.running = false;

                Thread t = f.firstThread;
                if (t != null) {
                    t.interrupt();
                }
                t = f.secondThread;
                if (t != null) {
                    t.interrupt();
                }

                Timer t2 = f.timer;
                if (t2 != null) {
                    t2.cancel();
                }
                EngineFactory.closeAll(f.decoders);
                c.frameProcessor = null;
            }
            controller = null;
        }
    }



    /**
     * 保存会话和相机id
     */
    @Override
    public void load(CameraState state) {
        // Stored as given; accepts then compares later states against these values.
        session = state.session;
        cameraId = state.cameraId;
    }

    /**
     * 检查相机状态
     * 配置是否改变
     */
    @Override
    public boolean accepts(CameraState state) {
        CameraSession s = state.session;
        Integer cameraId = state.cameraId;
        // Needs a session, listener and camera id, each matching what is loaded; a field still
        // null from reset matches anything.
        return s != null
                && state.listener != null
                && cameraId != null
                && (this.session == null || this.session.equals(s))
                && (this.cameraId == null || this.cameraId.equals(cameraId));
    }


    /**
     * 进入预览
     * @param state
     */
    @Override
    public void enterPreview(CameraState state) {
        // The state must get the controller before updatePreviewSize, which needs it to choose a
        // size.
        state.controller = controller;
        state.updatePreviewSize();
        PreviewListener l = state.listener;
        if (l != null) {
            CameraController c = controller;
            if (c != null) {
                // Flash counts as supported only when both torch and off modes exist; a null
                // controller means the open failed.
                l.onFlashSupport(CameraUtils.isFlashAvailable(c.parameters));
            } else {
                l.onNoCamera();
            }
        }
    }
    @Override
    public void exitPreview(CameraState state) {
        // Clearing the controller makes updatePreviewSize drop previewSize and notify listeners.
        state.controller = null;
        state.updatePreviewSize();
    }



    /**
     * 打开相机
     */
    @Override
    public void configure() {
        // Opens a camera only once; later calls keep the existing controller until stop clears it.
        if (controller == null) {

            Context context = session.context;
            int cameraId = this.cameraId;
            CodeScanner frameProcessor = new CodeScanner(context, false);
            // The scanner gets a listener with no members.
            frameProcessor.listener = new NullFrameListener();
            Camera camera = null;
            try {
                camera = Camera.open(cameraId);
            } catch (Exception e) {
            }
            CameraController controller = null;
            if (camera != null) {
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
                    // A camera with no preview sizes is released and treated like a failed open,
                    // because size selection needs a non-empty list.
                    if (previewSizes == null || previewSizes.isEmpty()) {
                        throw new RuntimeException("no supported preview sizes");
                    }
                    controller = new CameraController(
                            frameProcessor, camera, cameraId, parameters, previewSizes);
                } catch (Exception e) {
                    try {
                        camera.release();
                    } catch (Exception ignored) {
                    }
                }
            }
            // Stays null on any failure, which enterPreview then reports as no camera.
            this.controller = controller;
        }

    }

    /**
     * 元信息重置
     */
    @Override
    public void reset(CameraState s) {
        // Clears only the loaded session and id; the controller and camera stay open until stop.
        this.session = null;
        this.cameraId = null;
    }


}
