/*
 * Holds what one preview needs: session, camera id, listener, controller and surface snapshot. It
 * derives previewSize from the controller's supported sizes and the surface. updatePreviewSize
 * recomputes it whenever the controller or surface changes, and it notifies the state listener
 * each time.
 */
package app.camera;

import android.graphics.RectF;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class CameraState {


    public CameraSession session;

    public Integer cameraId;

    public PreviewListener listener;

    public Marker marker;

    public RectF previewRect;
    public Boolean flashEnabled;
    public Integer sensorOrientation;

    //预览大小
    public PreviewSize previewSize;

    //相机
    public CameraController controller;

    //相机尺寸和所占视图
    public SurfaceSnapshot surface;

    //状态改变
    public StateListener stateListener;

    /**
     * 更新预览尺寸
     */
    public final void updatePreviewSize() {
        // Without a controller, surface or listener there is nothing to fit, so previewSize is
        // cleared.
        if (controller != null && surface != null && listener != null) {
            PreviewSize surfaceSize = surface.surfaceSize;
            List<Camera.Size> srcList = controller.previewSizes;
            List<PreviewSize> psList = new ArrayList(srcList.size());
            for (Camera.Size s : srcList) {
                psList.add(new PreviewSize(s.width, s.height));
            }
            // Picks a size by aspect ratio and size, then checks how far it would overflow the
            // surface once scaled to fill it.
            PreviewSize result = findOptimalSize(surfaceSize.width, surfaceSize.height, psList);
            //预览按surface比例缩放后超出surface的部分
            int overflowX;
            int overflowY;
            // Landscape surfaces compare sizes as they are. Portrait surfaces swap the preview's
            // width and height, treating the preview as turned 90 degrees.
            if (surfaceSize.width > surfaceSize.height) {
                overflowX = Math.max(0, result.width * surfaceSize.height / result.height - surfaceSize.width);
                overflowY = Math.max(0, result.height * surfaceSize.width / result.width - surfaceSize.height);
            } else {
                // For a 1080x2160 portrait surface and a 1280x720 preview: overflowX =
                // 720*2160/1280 - 1080 = 135, and overflowY = 1280*1080/720 - 2160, which is
                // negative and clamps to 0.
                overflowX = Math.max(0, result.height * surfaceSize.height / result.width - surfaceSize.width);
                overflowY = Math.max(0, result.width * surfaceSize.width / result.height - surfaceSize.height);
            }
            PreviewSize overflow = new PreviewSize(overflowX, overflowY);
            // previewSize is set only for an exact fit; any overflow is sent to the listener and
            // previewSize stays null.
            if (overflowX == 0 && overflowY == 0) {
                previewSize = result;
            } else {
                previewSize = null;
                listener.onSizeChanged(overflow);
            }
        } else {
            previewSize = null;
        }
        // Runs on every path, so the state listener hears of both cleared and set sizes.
        notifyStateChanged();
    }

    public final void notifyStateChanged() {
        StateListener l = stateListener;
        if (l != null) {
            Timber.d("stateChangeListener::");
            l.onStateChanged();
        }
    }

    /**
     * 选择最合适的预览尺寸
     */
    private PreviewSize findOptimalSize(int surfaceWidth, int surfaceHeight, List<PreviewSize> psList) {
        if (psList.isEmpty()) {
            throw new IllegalArgumentException("preview size list must not be null");
        }
        // Ratio of long side to short side, at least 1, so portrait and landscape surfaces score
        // the same.
        float surfaceRatio = surfaceWidth > surfaceHeight
                ? surfaceWidth / (float) surfaceHeight : surfaceHeight / (float) surfaceWidth;

        //屏幕长边（对照用）
        final int maxSide = Math.max(Math.min(surfaceWidth > surfaceHeight ? surfaceWidth : surfaceHeight, 1920),
                1024);

        //计算得分
        Iterator<PreviewSize> ite = psList.iterator();
        // The first size is the starting best; each later size either replaces it or is skipped by
        // the rules below.
        SizeScore topScore = new SizeScore(ite.next(), surfaceRatio, maxSide);
        while (ite.hasNext()) {
            PreviewSize next = ite.next();
            SizeScore nextScore = new SizeScore(next, surfaceRatio, maxSide);
            //topScore横屏时不换成竖屏尺寸
            if (next.width < next.height && topScore.size.width >= topScore.size.height) {
                continue;
            }
            if (topScore.size.width >= topScore.size.height || next.width < next.height) {
                //尺寸在1024-1920表示最好
                boolean topScoreInRange = 1024 <= topScore.longerSide
                        && topScore.longerSide <= 1920;
                boolean nextScoreInRange = 1024 <= nextScore.longerSide
                        && nextScore.longerSide <= 1920;
                // A long side in 1024..1920 beats one outside that range, whichever way round the
                // two sizes are.
                if (topScoreInRange && !nextScoreInRange) {
                    continue;
                }
                if (!nextScoreInRange || topScoreInRange) {
                    // When both are in range, a ratio error smaller by more than 0.001 wins.
                    // Otherwise the size whose long side is closer to maxSide wins.
                    if (topScoreInRange && !(topScore.ratioError + 0.001f >= nextScore.ratioError)) {
                        continue;
                    }
                    if (!nextScoreInRange || nextScore.ratioError + 0.001f >= topScore.ratioError) {
                        // On a near tie in distance, the candidate wins only if it is larger than
                        // the best in at least one dimension. Out-of-range pairs are compared by
                        // distance alone.
                        if ((topScore.maxSideDistance + 0.001f < nextScore.maxSideDistance)
                                || ((nextScore.maxSideDistance + 0.001f >= topScore.maxSideDistance)
                                && (topScore.size.width >= next.width && topScore.size.height >= next.height))) {//尺寸太小
                            continue;
                        }
                    }
                }
            }
            topScore = nextScore;
        }
        return topScore.size;

    }


}
