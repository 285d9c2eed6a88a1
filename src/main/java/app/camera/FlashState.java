/*
 * Switches the camera's torch on or off from the context's flash flag and, in autofocus mode,
 * starts the controller's FocusResetTask. configure does this on the worker thread; stop undoes
 * the focus work when the state is left.
 */
package app.camera;

import android.hardware.Camera;
import android.os.Handler;

public class FlashState implements CameraState2 {

    // 本类所需要的上下文组建
    public CameraController controller;

    public Boolean flashOn;

    /**
     * Runs on the worker thread: cancels autofocus, ignoring camera errors, then removes pending
     * focus tasks and drops the Handler and callback so the next configure creates new ones.
     */
    @Override
    public void stop() {
        CameraController controller = this.controller;
        if (controller.isAutoFocusMode()) {
            Camera camera = controller.camera;
            if (camera != null) {
                try {
                    camera.cancelAutoFocus();
                } catch (Exception e) {
                }
            }
            controller.handler.removeCallbacks(controller.autoFocusCallback);
            controller.autoFocusCallback = null;
            controller.handler = null;
        }
    }

    @Override
    public void load(CameraState state) {
        controller = state.controller;
        flashOn = state.flashEnabled;
    }

    /**
     * A null flashOn means nothing is loaded yet. Once loaded, a changed flashEnabled makes this
     * false, so the state is left, reset clears flashOn and the state is entered again with the
     * new value.
     */
    @Override
    public boolean accepts(CameraState state) {
        // 获取闪光灯的状态
        return state.controller != null
                && state.flashEnabled != null
                && (flashOn == null || flashOn.equals(state.flashEnabled));
    }

    @Override
    public void enterPreview(CameraState state) {
    }

    @Override
    public void configure() {
        Boolean flashEnabled = flashOn;
        timber.log.Timber.d("camrea  TweakCameraState：：---");
        CameraController controller = this.controller;
        boolean torchOn = (flashEnabled != null) && flashEnabled;
        if (controller.camera != null) {
            try {
                Camera.Parameters parameters = controller.camera.getParameters();
                if (CameraUtils.isFlashAvailable(parameters)) {
                    // 根据开关设置手电筒模式
                    if (torchOn) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    } else {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }
                }
                // Parameters are written back even without flash support; camera errors are
                // swallowed so the focus setup below still runs.
                controller.camera.setParameters(parameters);
            } catch (Exception e) {
            }
        }
        timber.log.Timber.d("camrea：：---" + controller.isAutoFocusMode());
        if (controller.isAutoFocusMode()) {
            // configure runs on the worker thread, so this Handler uses that thread's looper and
            // the focus task runs there.
            controller.handler = new Handler();
            controller.autoFocusCallback = controller.new FocusResetTask();
            controller.autoFocusCallback.run();
        }
    }

    @Override
    public void exitPreview(CameraState state) {
        // 无销毁事件！忽略
    }

    @Override
    public void reset(CameraState state) {
        controller = null;
        flashOn = null;
    }


}
