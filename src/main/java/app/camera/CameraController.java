/*
 * Receives camera preview frames one at a time and throttles them. It crops or half-downscales the
 * luminance bytes in place and passes the result to a CodeScanner along with the display rotation
 * and mirroring. The one-shot preview callback is re-armed in a finally block, so a frame that
 * throws does not stop the stream. It also turns normalized tap points into Camera.Area rectangles
 * in the camera's -1000..1000 space. FocusResetTask applies those areas and repeats autofocus
 * every 500 ms through the shared handler. previewSize, the crop bounds and frameSkip must be set
 * before frames or focus requests arrive.
 */
package app.camera;

import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;

import java.util.Collections;
import java.util.List;

import app.scan.CodeScanner;
import timber.log.Timber;

/**
 * 相机控制器
 */
public class CameraController implements Camera.PreviewCallback {

    /**
     * Static, so it is shared by every controller; frames are processed only when more than 800 ms
     * have passed since this time.
     */
    public static long lastPreviewTime;
    public PreviewListener listener;
    public Camera camera;
    public Camera.Parameters parameters;
    public List<Camera.Size> previewSizes;
    /**
     * Gets each processed frame; CameraPresenter.stop sets it to null after shutting the scanner
     * down.
     */
    public CodeScanner frameProcessor;
    public Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    public PreviewSize previewSize;
    public String focusMode;
    /**
     * Pending tap point in 0..1 coordinates; FocusResetTask takes it and clears it, so each point
     * is applied once.
     */
    public PointF focusPoint;
    public Runnable autoFocusCallback;
    /**
     * Used to repost FocusResetTask; while it is null the focus loop does not reschedule itself.
     */
    public Handler handler;
    /**
     * Degrees; 180 and 270 flip focus coordinates, and any value that is a multiple of 180 tells
     * the scanner the frame is not rotated sideways.
     */
    public int displayRotation;
    public long lastFrameTime;

    /**
     * frameCounter counts processed frames; with frameSkip 3, frames 0, 3 and 6 take the
     * full-resolution crop path and frames 1, 2, 4 and 5 take the half-size path. frameSkip is the
     * modulus, so it must be positive.
     */
    public int frameCounter;
    public int frameSkip; //跳帧

    /**
     * Crop bounds in preview pixel coordinates, right and bottom exclusive; the half-size path
     * also reads row top+1 and column left+1, so both spans must be even.
     */
    public int cropLeft;
    public int cropTop;
    public int cropRight;
    public int cropBottom;


    public CameraController(CodeScanner frameProcessor, Camera camera, int cameraId,
                            Camera.Parameters parameters, List<Camera.Size> previewSizes) {
        this.frameProcessor = frameProcessor;
        this.camera = camera;
        this.parameters = parameters;
        this.previewSizes = previewSizes;
        try {
            // If the query fails, cameraInfo keeps its default contents, and facing then decides
            // mirroring.
            Camera.getCameraInfo(cameraId, cameraInfo);
        } catch (Exception e) {

        }
    }

    /**
     * Only auto and macro focus modes count; continuous modes return false.
     */
    public final boolean isAutoFocusMode() {
        return Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode);
    }

    /**
     * For a centre tap (0.5, 0.5) on a 1920x1080 preview, the centre maps to (0, 0) and the
     * horizontal half-size is 200. The vertical half-size is 1920/1080*200, about 355.6, which
     * gives Rect(-200, -356, 200, 356) with weight 1000.
     */
    public Camera.Area createFocusArea(float x, float y) {
        int rotation;
        PreviewSize previewSize;
        // At 180 or 270 degrees the display is upside down relative to the sensor, so both axes
        // are mirrored before mapping.
        if ((rotation = displayRotation) == 180 || rotation == 270) {
            x = 1.0F - x;
            y = 1.0F - y;
        }
        previewSize = this.previewSize;
        // Maps 0..1 onto the camera area range -1000..1000; the clamps below keep the rectangle
        // inside it near the edges.
        float left = x * 2000.0F - 1000.0F;
        float top = y * 2000.0F - 1000.0F;
        int l = Math.max(-1000, Math.round(left - 200.0F));
        int r = Math.min(1000, Math.round(left + 200.0F));
        // The vertical half-size is scaled by the preview's width/height ratio, so the area's
        // height grows with the preview aspect.
        float a = (float) previewSize.width / previewSize.height * 200.0F;
        return new Camera.Area(new Rect(l, Math.max(-1000, Math.round(top - a)), r, Math.min(1000, Math.round(top + a))), 1000);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Sleeps off whatever remains of 50 ms since the previous frame, which caps processing at
        // about 20 frames per second. lastFrameTime records the time before the sleep.
        long current = System.currentTimeMillis();
        long elapsed = current - lastFrameTime;
        if (elapsed < 50) {//20fps
            try {
                Thread.sleep(50 - elapsed);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        lastFrameTime = current;
        try {
            if (current - lastPreviewTime > 800L) {
                int width;
                int height;
                if (frameCounter++ % frameSkip == 0) {
                    //简单crop
                    int pixelStride = previewSize.width;
                    // Crops by copying each row of the region to the start of the buffer. Each
                    // destination is at or before its source, and System.arraycopy handles the
                    // overlap, so earlier rows are never overwritten before they are read.
                    int cropWidth = (width = cropRight - cropLeft);
                    int cropHeight = (height = cropBottom - cropTop);

                    // Treats the start of data as a one-byte-per-pixel luminance plane whose rows
                    // are previewSize.width bytes long.
                    int offset = cropTop * pixelStride + cropLeft;
                    for (int i = 0; i < cropHeight; i++) {
                        System.arraycopy(data, offset, data, i * cropWidth, cropWidth);
                        offset += pixelStride;
                    }
                } else {
                    //2x2取平均缩小一半，同时统计亮度
                    width = (cropRight - cropLeft) / 2;
                    height = (cropBottom - cropTop) / 2;
                    // Averages each 2x2 block into one byte written from the start of the buffer,
                    // so a 400x300 crop becomes 200x150. total sums those averages for the
                    // brightness report.
                    int total = 0;
                    int pixelStride = previewSize.width;
                    int top = cropTop;
                    int n = 0;
                    while (top < cropBottom) {
                        int left = cropLeft;
                        while (left < cropRight) {
                            // Each byte is masked with 0xff so pixel values are read as 0..255
                            // rather than as negative signed bytes.
                            int pixelAvg = ((data[top * pixelStride + left] & 0xff)
                                    + (data[top * pixelStride + left + 1] & 0xff)
                                    + (data[(top + 1) * pixelStride + left] & 0xff)
                                    + (data[(top + 1) * pixelStride + left + 1] & 0xff)) / 4;
                            total += pixelAvg & 0xff;
                            data[n++] = (byte) pixelAvg;
                            left += 2;
                        }
                        top += 2;
                    }
                    PreviewListener l = listener;
                    if (l != null) {
                        // Mean brightness over the downscaled pixels; it is reported only on the
                        // half-size path, never on crop frames.
                        l.onLuminance(total / (width * height));
                    }
                }
                Timber.d("android最终结果：：");
                // The last argument is the crop area in full-resolution pixels, whichever path
                // produced the buffer.
                frameProcessor.setPreviewFrame(listener, data, width, height, displayRotation % 180 == 0,
                        (cropRight - cropLeft) * (cropBottom - cropTop));

                //处理角度变化
                int rotation = displayRotation;
                // facing 1 is the front camera, whose image is mirrored; orientation and mirroring
                // are set after the frame is handed over.
                boolean mirrored = cameraInfo.facing == 1;
                CodeScanner f = frameProcessor;
                f.orientation = rotation;
                f.mirrored = mirrored;
            }
        } catch (Exception e) {
            Timber.e(e, "preview frame processing failed");
        } finally {
            try {
                // The one-shot callback delivers only a single frame, so it is re-registered here
                // or preview frames stop arriving.
                camera.setOneShotPreviewCallback(this);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Applies any pending focus point as the focus and metering area, or clears both areas when
     * there is none, then starts autofocus. When focus completes or fails, it schedules itself
     * again 500 ms later.
     */
    public class FocusResetTask implements Runnable {

        @Override
        public void run() {
            Camera.Area area;
            try {
                PointF p = focusPoint;
                focusPoint = null;
                area = p != null ? createFocusArea(p.x, p.y) : null;
                Camera.Parameters parameters = camera.getParameters();
                if (parameters != null) {
                    // Areas are set only when the camera reports at least one supported area;
                    // otherwise null resets them to the camera's default.
                    parameters.setMeteringAreas(area == null || parameters.getMaxNumMeteringAreas() <= 0 ? null : Collections.singletonList(area));
                }
                if (parameters != null) {
                    parameters.setFocusAreas(area == null || parameters.getMaxNumFocusAreas() <= 0 ? null : Collections.singletonList(area));
                }
                camera.setParameters(parameters);
            } catch (Exception e) {

            }
            try {
                // Rescheduling from the completion callback makes a loop that lasts as long as
                // handler is non-null.
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public final void onAutoFocus(boolean success, Camera camera) {
                        Handler handler = CameraController.this.handler;
                        if (handler != null) {
                            handler.postDelayed(FocusResetTask.this, 500);
                        }
                    }
                });
            } catch (Exception e) {
                // If autoFocus throws, the task still retries after 500 ms, so the loop does not
                // die on one failure.
                Handler handler = CameraController.this.handler;
                if (handler != null) {
                    handler.postDelayed(this, 500);
                }
            }
        }
    }


}
