/*
 * Callbacks from the preview pipeline: brightness, camera absence, flash support, size overflow
 * and decoded frames.
 */
package app.camera;

import app.scan.DecodeResult;

public interface PreviewListener {

    //亮度
    void onLuminance(int luminance);

    //没有相机
    void onNoCamera();

    //闪光灯支持
    void onFlashSupport(boolean isSupport);

    //预览尺寸改变
    void onSizeChanged(PreviewSize previewSize);

    //处理帧
    void onFrame(DecodeResult decodeResult);

    //一帧处理完毕
    void onFrameFinished();

}
