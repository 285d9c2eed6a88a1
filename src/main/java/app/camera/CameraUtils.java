/*
 * Static helpers over the legacy Camera API.
 */
package app.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * 相机工具类
 */
public final class CameraUtils {

    /**
     * 寻找后置相机id
     */
    public static int findBackCameraId(int i) {
        // Scans ids 0 to i-1 and returns the first back-facing camera (facing 0). It falls back to
        // 0 when none is found or i is not positive.
        Camera.CameraInfo cameraInfo;
        for (int j = 0; j < i; j++) {
            cameraInfo = new Camera.CameraInfo();
            try {
                Camera.getCameraInfo(j, cameraInfo);
            } catch (Exception e) {
            }
            if (cameraInfo.facing == 0) {
                return j;
            }
        }
        return 0;
    }

    public static boolean isFlashAvailable(Camera.Parameters parameters) {
        boolean isFlashAvailable = false;
        // Requires both torch and off modes, so the light can be switched both ways; a null mode
        // list means no flash.
        List<String> supported = parameters.getSupportedFlashModes();
        if (supported != null) {
            isFlashAvailable = supported.contains(Camera.Parameters.FLASH_MODE_TORCH)
                    && supported.contains(Camera.Parameters.FLASH_MODE_OFF);
        }
        return isFlashAvailable;
    }
}
