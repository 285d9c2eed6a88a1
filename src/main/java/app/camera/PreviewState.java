/*
 * Starts the camera preview for the surface, preview size, crop region and display orientation
 * held in the shared CameraState, and ties the preview view to it. load copies those values and
 * accepts holds only while none of them has changed. configure, on the worker thread, maps the
 * normalized crop into preview pixels, sets rotation, focus mode and preview size on the
 * controller, starts preview and stores a CameraConfig in cameraSettings. enterPreview and
 * exitPreview, on the main thread, attach and detach the view's zoom and background settings, and
 * stop ends the preview.
 */
package app.camera;

import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import qrcode.reader.views.camera.CameraPreview;

public class PreviewState implements CameraState2 {
    /**
     * Listener copied from the context by load and handed to the controller by configure.
     */
    public PreviewListener settings;
    // 对应的Marker
    public Marker previewHost;
    // 配置的尺寸
    public PreviewSize previewSize;
    // 配置的surface
    public SurfaceSnapshot surfaceConfig;
    // 处理类
    public CameraController configure;
    // 裁剪矩形区域
    public RectF previewRect;
    // 设备翻转方向
    public Integer orientation;
    // 摄像头配置数据
    public CameraConfig cameraSettings;


    /**
     * Runs on the worker thread after exitPreview; each camera call is wrapped separately so a
     * failure clearing the callback still lets preview stop. Clearing listener and focusMode
     * undoes what configure set on the controller.
     */
    @Override
    public void stop() {
        CameraController controller = configure;
        try {
            controller.camera.setOneShotPreviewCallback(null);
        } catch (Exception e) {
        }
        try {
            controller.camera.stopPreview();
        } catch (Exception e) {
        }
        controller.listener = null;
        controller.focusMode = null;
    }

    @Override
    public void load(CameraState state) {
        settings = state.listener;
        previewHost = state.marker;
        previewSize = state.previewSize;
        surfaceConfig = state.surface;
        configure = state.controller;
        previewRect = state.previewRect;
        orientation = state.sensorOrientation;
    }

    /**
     * All seven context values must be present, and each one already loaded must still be equal,
     * so a new surface, size, rect, marker or orientation makes the machine leave and rebuild this
     * preview.
     */
    @Override
    public boolean accepts(CameraState state) {
        return state.listener != null
                && state.controller != null
                && state.surface != null
                && state.marker != null
                && state.previewSize != null
                && state.previewRect != null
                && state.sensorOrientation != null
                && (previewHost == null || previewHost.equals(state.marker))
                && (previewSize == null || previewSize.equals(state.previewSize))
                && (surfaceConfig == null || surfaceConfig.equals(state.surface))
                && (previewRect == null || previewRect.equals(state.previewRect))
                && (orientation == null || orientation.equals(state.sensorOrientation));
    }

    /**
     * Runs on the main thread after configure and reads the CameraConfig that configure stored;
     * previewHost must be a CameraPreview or the cast throws.
     */
    @Override
    public void enterPreview(CameraState state) {
        // 进入预览
        CameraPreview previewView = (CameraPreview) previewHost;
        CameraConfig cameraSettings = this.cameraSettings;
        previewView.getContext();
        StringBuilder description = new StringBuilder().append(" ");
        PreviewSize size = cameraSettings.previewSize;
        description.append(size.width + "x" + size.height).append(" ").append(cameraSettings.sceneMode);
        if (!"auto".equals(cameraSettings.sceneMode)
                && !"continuous-picture".equals(cameraSettings.sceneMode)) {
            "continuous-video".equals(cameraSettings.sceneMode);
        }

        if (cameraSettings.previewSize.width * cameraSettings.previewSize.height < 384000) {
            int pictureWidth = cameraSettings.pictureSize.width;
        }

        // The view's maxZoom takes the config's cameraId; exitPreview puts -1 back.
        previewView.maxZoom = cameraSettings.cameraId;
        // Attaches the zoom listener and hides the surface background; exitPreview detaches the
        // listener and shows the background again.
        previewView.surfaceView.setOnScaleChangeListener(previewView.zoomFocusListener);
        previewView.surfaceView.setBackgroundHidden(true);

        // Listeners are told only after the view has been set up for this preview.
        if (previewView.previewStateListener != null) {
            previewView.previewStateListener.onPreviewStateChanged();
        }

    }

    @Override
    public void configure() {
        // 配置相机预览参数
        CameraController controller = configure;
        PreviewListener listener = settings;
        SurfaceSnapshot surface = surfaceConfig;
        PreviewSize previewSize = this.previewSize;
        RectF croppingRegion = previewRect;
        // Unboxing cannot fail here, because accepts required sensorOrientation to be non-null
        // before load copied it.
        int displayOrientation = orientation;
// Update camera controller.
        controller.listener = listener;
        controller.previewSize = previewSize;
        // -1 marks zoom as unsupported; controller.parameters must already be set at this point.
        int maxZoom = controller.parameters.isZoomSupported() ? controller.parameters.getMaxZoom() : -1;
        int width = controller.previewSize.width;
        int height = controller.previewSize.height;
// Calculate the cropping region.
        int cropLeft;
        int cropTop;
        int cropRight;
        int cropBottom;
        boolean cameraAntiClockwise = controller.cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // 按摄像头朝向和显示方向，把归一化的裁剪区域换算为预览图像中的像素坐标
        if (cameraAntiClockwise) {
            // Front camera: default covers 90 and any value other than 0, 180 and 270; its place
            // among the cases does not affect matching.
            switch (displayOrientation) {
                case 0:
                    // Example with a 1280x720 preview and region left 0.2, top 0.3, right 0.8,
                    // bottom 0.7: left 384, top 144, right 896, bottom 576.
                    cropLeft = Math.round((1.0f - croppingRegion.bottom) * width);
                    cropTop = Math.round((1.0f - croppingRegion.right) * height);
                    cropRight = Math.round((1.0f - croppingRegion.top) * width);
                    cropBottom = Math.round((1.0f - croppingRegion.left) * height);
                    break;
                default:
                    cropLeft = Math.round((1.0f - croppingRegion.right) * width);
                    cropTop = Math.round(croppingRegion.top * height);
                    cropRight = Math.round((1.0f - croppingRegion.left) * width);
                    cropBottom = Math.round(croppingRegion.bottom * height);
                    break;
                case 180:
                    cropLeft = Math.round(croppingRegion.top * width);
                    cropTop = Math.round(croppingRegion.left * height);
                    cropRight = Math.round(croppingRegion.bottom * width);
                    cropBottom = Math.round(croppingRegion.right * height);
                    break;
                case 270:
                    cropLeft = Math.round(croppingRegion.left * width);
                    cropTop = Math.round((1.0f - croppingRegion.bottom) * height);
                    cropRight = Math.round(croppingRegion.right * width);
                    cropBottom = Math.round((1.0f - croppingRegion.top) * height);
                    break;
            }
        } else {
            // Back camera: default covers 90 and any value other than 0, 180 and 270, and maps the
            // region without swapping axes.
            switch (displayOrientation) {
                case 0:
                    cropLeft = Math.round(croppingRegion.top * width);
                    cropTop = Math.round((1.0f - croppingRegion.right) * height);
                    cropRight = Math.round(croppingRegion.bottom * width);
                    cropBottom = Math.round((1.0f - croppingRegion.left) * height);
                    break;
                case 180:
                    cropLeft = Math.round((1.0f - croppingRegion.bottom) * width);
                    cropTop = Math.round(croppingRegion.left * height);
                    cropRight = Math.round((1.0f - croppingRegion.top) * width);
                    cropBottom = Math.round(croppingRegion.right * height);
                    break;
                case 270:
                    cropLeft = Math.round((1.0f - croppingRegion.right) * width);
                    cropTop = Math.round((1.0f - croppingRegion.bottom) * height);
                    cropRight = Math.round((1.0f - croppingRegion.left) * width);
                    cropBottom = Math.round((1.0f - croppingRegion.top) * height);
                    break;
                default:
                    // With a 1280x720 preview and region left 0.2, top 0.3, right 0.8, bottom 0.7
                    // this gives left 256, top 216, right 1024, bottom 504.
                    cropLeft = Math.round(croppingRegion.left * width);
                    cropTop = Math.round(croppingRegion.top * height);
                    cropRight = Math.round(croppingRegion.right * width);
                    cropBottom = Math.round(croppingRegion.bottom * height);
                    break;
            }
        }
        Rect cropRect = new Rect(cropLeft, cropTop, cropRight, cropBottom);

        // 宽或高为奇数时向左上多取一个像素，使裁剪区域的宽高为偶数
        int xOffset = cropRect.width() % 2;
        int yOffset = cropRect.height() % 2;
        int halfXOffset = xOffset / (3 - 2 + 0);
        cropRect.left -= halfXOffset;
        cropRect.right += xOffset - halfXOffset;
        int halfYOffset = yOffset / (3 - 2 + 0);
        cropRect.top -= halfYOffset;
        cropRect.bottom += yOffset - halfYOffset;
        controller.cropLeft = cropRect.left;
        controller.cropTop = cropRect.top;
        controller.cropRight = cropRect.right;
        controller.cropBottom = cropRect.bottom;
        // Crops whose longer side is at least 384 pixels get frameSkip 2, smaller ones 1; for
        // example 768x288 gives 2 and 300x300 gives 1. frameCounter restarts so counting begins
        // fresh for the new crop.
        controller.frameSkip = Math.max(cropRect.width(), cropRect.height()) >= 384 ? 4 - 2 + 0 : 1;
        controller.frameCounter = 0;

        int cameraRotation; // The camera rotation, clockwise from the display's natural orientation, in degrees.
        // The display rotation, clockwise from the display's natural orientation, in degrees.
        controller.displayRotation = displayOrientation;
// The camera rotation is represented differently between front facing and rear facing cameras.
        if (controller.cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: front camera with orientation 270 and display 0 gives (270 + 0) % 360 =
            // 270, then (360 - 270) % 360 = 90.
            cameraRotation = (controller.cameraInfo.orientation + displayOrientation) % 360;
            cameraRotation = (360 - cameraRotation) % 360;
        } else {
            // Example: back camera with orientation 90 and display 90 gives (90 - 90 + 360) % 360
            // = 0.
            cameraRotation = (controller.cameraInfo.orientation - displayOrientation + 360) % 360;
        }
        // A missing parameter object or list becomes an empty list, so no focus mode matches and
        // focusMode ends up null.
        List<String> supportedFocusModes = controller.parameters == null
                ? null : controller.parameters.getSupportedFocusModes();
        if (supportedFocusModes == null) {
            supportedFocusModes = Collections.emptyList();
        }
        List<String> supportedFocusModes1 = supportedFocusModes;

        CameraConfig config = null;
        // On success this block only writes parameters; preview is started after it, in the branch
        // where config is still null.
        try {
            controller.parameters.setPreviewSize(controller.previewSize.width, controller.previewSize.height);
            Camera.Parameters parameters = controller.parameters;
            // 按顺序选择第一个支持的对焦模式
            String[] focusModes = {"auto", "continuous-picture", "continuous-video", "macro", "edof"};
            String focusMode = null;
            // Example: with only continuous-video and macro supported, continuous-video is chosen.
            for (String mode : focusModes) {
                if (supportedFocusModes1.contains(mode)) {
                    parameters.setFocusMode(mode);
                    focusMode = mode;
                    break;
                }
            }
            // Kept on the controller so stop can clear it and CameraConfig can report it.
            controller.focusMode = focusMode;
            controller.camera.setParameters(controller.parameters);
        } catch (Exception e) {
            // 设置参数失败时重新读取相机参数，只设置预览尺寸后启动预览
            try {
                // Freshly read parameters hold the camera's own focus mode, which is kept. A
                // failure of the following setParameters is ignored and preview still starts.
                Camera.Parameters parameters = controller.parameters = controller.camera.getParameters();
                controller.focusMode = parameters.getFocusMode();
                parameters.setPreviewSize(controller.previewSize.width, controller.previewSize.height);
                try {
                    controller.camera.setParameters(controller.parameters);
                } catch (Exception ignored) {
                }
                controller.camera.setDisplayOrientation(cameraRotation);
                controller.camera.setPreviewDisplay(surface.holder);
                controller.camera.setOneShotPreviewCallback(controller);
                controller.camera.startPreview();
                config = new CameraConfig(maxZoom, controller.previewSize, surface.surfaceSize,
                        controller.focusMode, controller.previewSizes, supportedFocusModes1);
            } catch (Exception e2) {
                // Reached when the fallback also throws; here only setPreviewDisplay errors are
                // caught, and any other exception propagates out of configure.
                controller.parameters.setPreviewSize(controller.previewSize.width, controller.previewSize.height);
                controller.camera.setParameters(controller.parameters);
                controller.camera.setDisplayOrientation(cameraRotation);
                try {
                    controller.camera.setPreviewDisplay(surface.holder);
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
                controller.camera.setOneShotPreviewCallback(controller);
                controller.camera.startPreview();
                config = new CameraConfig(maxZoom, controller.previewSize, surface.surfaceSize,
                        controller.focusMode, controller.previewSizes, supportedFocusModes1);
            }
        }
        // config is null only when the first try finished without an exception, because both catch
        // paths build it themselves.
        if (config == null) {
            // setDisplayOrientation sits outside the try, so its failure propagates; failures
            // while starting preview are only printed and config is still built.
            controller.camera.setDisplayOrientation(cameraRotation);
            try {
                controller.camera.setPreviewDisplay(surface.holder);
                controller.camera.setOneShotPreviewCallback(controller);
                controller.camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            config = new CameraConfig(maxZoom, controller.previewSize, surface.surfaceSize,
                    controller.focusMode, controller.previewSizes, supportedFocusModes1);
        }

        // Read by enterPreview, which EnterStateTask runs on the main thread after this method
        // returns.
        this.cameraSettings = config;


    }


    /**
     * Runs on the main thread before stop, undoing the view changes made in enterPreview while the
     * camera is still previewing.
     */
    @Override
    public void exitPreview(CameraState state) {
        // 退出预览，移除相机监听的相关视图数据
        CameraPreview previewView = (CameraPreview) previewHost;
        previewView.maxZoom = -1;
        previewView.surfaceView.setOnScaleChangeListener(null);
        previewView.surfaceView.setBackgroundHidden(false);
    }

    /**
     * Leaves cameraSettings in place; the next configure replaces it.
     */
    @Override
    public void reset(CameraState state) {
        settings = null;
        previewHost = null;
        previewSize = null;
        surfaceConfig = null;
        configure = null;
        previewRect = null;
        orientation = null;
    }
}
