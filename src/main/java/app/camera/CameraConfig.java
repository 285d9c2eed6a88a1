/*
 * Immutable bundle of one camera's chosen settings: its id, the preview and picture sizes, the
 * scene mode, and the picture sizes and focus modes it supports. Every field is final and is set
 * once, in the constructor, straight from the arguments.
 */
package app.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * 相机参数
 */
public class CameraConfig {

    //相机id
    public final int cameraId;

    //预览尺寸
    public final PreviewSize previewSize;

    //拍照尺寸
    public final PreviewSize pictureSize;

    //场景模式
    public final String sceneMode;

    //支持的图片尺寸
    public final List<Camera.Size> supportedSizes;

    //相机支持的对焦模式
    public final List<String> supportedFocusModes;

    public CameraConfig(int cameraId, PreviewSize previewSize, PreviewSize pictureSize,
                        String sceneMode, List<Camera.Size> supportedSizes, List<String> supportedFocusModes) {
        this.cameraId = cameraId;
        this.previewSize = previewSize;
        this.pictureSize = pictureSize;
        this.sceneMode = sceneMode;
        this.supportedSizes = supportedSizes;
        this.supportedFocusModes = supportedFocusModes;
    }

}
