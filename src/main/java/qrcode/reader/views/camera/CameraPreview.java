/*
 * Hosts the camera preview surface and feeds view events into one static state machine that every
 * instance shares. The constructor creates a ScannerSurfaceView. On the first global layout that
 * finds a View parent, it adds that view behind the other children, with layout params that
 * stretch it over the whole screen plus an aspect offset. Lifecycle callbacks, start/stop, flash,
 * viewfinder and rotation changes write fields of stateMachine.advance and then call
 * notifyStateChanged. Surface callbacks set or clear the surface and call updatePreviewSize
 * instead. Preview pause/resume and zoom act directly on the Camera held by the state's
 * controller.
 */
package qrcode.reader.views.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.scan.util.DisplayUtils;
import app.camera.CameraController;
import app.camera.CameraPresenter;
import app.camera.CameraState;
import app.camera.CameraState2;
import app.camera.FlashState;
import app.camera.Marker;
import app.camera.PreviewSize;
import app.camera.PreviewState;
import app.camera.CameraSession;
import app.camera.PreviewListener;
import app.camera.StateMachine;
import app.camera.SurfaceSnapshot;

import java.util.Arrays;

/**
 * 相机预览
 */
public class CameraPreview extends RelativeLayout implements SurfaceHolder.Callback, Marker {

    /**
     * Static, so every CameraPreview instance reads and writes the same state object through
     * stateMachine.advance.
     */
    public static final StateMachine stateMachine = new StateMachine(new CameraState2[]{
            new CameraPresenter(),
            new PreviewState(),
            new FlashState()
    });
    /**
     * Not added as a child until PreviewLayoutListener runs, so onLayout checks its parent before
     * touching it.
     */
    public final ScannerSurfaceView surfaceView;
    /**
     * -1 means the zoom range is unknown, and setZoom does nothing while it stays -1.
     */
    public int maxZoom = -1;
    /**
     * Screen position of the parent view, refreshed in onLayout; lastScreenLocation keeps the
     * value used for the current surface params so unchanged layouts skip rebuilding them.
     */
    public final int[] screenLocation = new int[2];
    public final int[] lastScreenLocation = new int[2];
    //屏幕的大小
    public Point screenSize;
    public ScannerSurfaceView.ZoomFocusListener zoomFocusListener;
    public PreviewStateListener previewStateListener;
    //预览尺寸相对屏幕大小的偏移
    public PreviewSize aspectOffset = new PreviewSize(0, 0);
    /**
     * Offset used for the current surface params; compared by equals against aspectOffset in
     * onLayout.
     */
    public PreviewSize lastAspectOffset = new PreviewSize(0, 0);

    public CameraPreview(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * The surface callback is registered at once, but the surface view only enters the hierarchy
     * after the first global layout, when the parent's screen position can be read.
     */
    public CameraPreview(final Context context, final AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        //增加了一个预览布局
        surfaceView = new ScannerSurfaceView(context, attributeSet, 0);
        //获取屏幕的大小
        screenSize = DisplayUtils.getScreenSize(getContext());

        surfaceView.getHolder().addCallback(this);
        //监听布局
        getViewTreeObserver().addOnGlobalLayoutListener(new PreviewLayoutListener());
    }

    /**
     * 更新显示方向
     */
    public void updateDisplayRotation() {
        // Display.getRotation returns 0 to 3 for quarter turns, and the switch maps them to 0, 90,
        // 180 and 270 degrees; any other value keeps 0.
        CameraState state = stateMachine.advance;
        int rotation = 0;
        switch (((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
            case 1:
                rotation = 90;
                break;
            case 2:
                rotation = 180;
                break;
            case 3:
                rotation = 270;
                break;
        }
        // Stored as the state's sensorOrientation and pushed to the state machine at once.
        state.sensorOrientation = rotation;
        state.notifyStateChanged();
    }

    /**
     * 生成覆盖整个屏幕（加上偏移）的 surfaceView 布局参数
     */
    public ViewGroup.MarginLayoutParams buildLayoutParams() {
//        新建一个布局
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(aspectOffset.width + screenSize.x, aspectOffset.height + screenSize.y);
        // Negative margins pull the surface outside this view so it covers the whole screen, with
        // the offset split around it and the odd pixel on the right/bottom. Example: screen
        // 1080x2160, offset (0,120), location (0,200), view 1080x1500 gives size 1080x2280, top
        // margin -200-60=-260, bottom margin -(1960-1500)-60=-520. The surface then spans screen y
        // from -60 to 2220.
        layoutParams.setMargins(-screenLocation[0] - (aspectOffset.width / 2), (-screenLocation[1]) - (aspectOffset.height / 2), -((screenSize.x - screenLocation[0]) - getWidth()) - (aspectOffset.width - (aspectOffset.width / 2)), -((screenSize.y - screenLocation[1]) - getHeight()) - (aspectOffset.height - (aspectOffset.height / 2)));
        return layoutParams;
    }

    public PreviewSize getAspectOffset() {
        return this.aspectOffset;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers this view as the state's marker while attached; detaching clears it so the
        // state machine does not keep a detached view.
        CameraState state = stateMachine.advance;
        state.marker = this;
        state.notifyStateChanged();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CameraState state = stateMachine.advance;
        state.marker = null;
        state.notifyStateChanged();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Skipped until PreviewLayoutListener has added the surface view.
        if (surfaceView.getParent() != null) {
//            获取父布局的屏幕位置
            ((View) getParent()).getLocationOnScreen(screenLocation);
//            要给surfaceView 设置参数
            MarginLayoutParams layoutParams = null;
            // Params are rebuilt only when the layout changed, the parent moved on screen, or a
            // new aspect offset was set; otherwise the surface keeps its current params and is not
            // laid out again.
            if (changed || !Arrays.equals(screenLocation, lastScreenLocation) || !this.aspectOffset.equals(this.lastAspectOffset)) {
                int[] iArr = this.screenLocation;
                System.arraycopy(iArr, 0, this.lastScreenLocation, 0, iArr.length);
                // Stores the reference, so setAspectRatioOffset must pass a new PreviewSize for
                // the next comparison to see a difference.
                this.lastAspectOffset = this.aspectOffset;
                layoutParams = buildLayoutParams();
            }
            if (layoutParams != null) {
//                设置大小
                surfaceView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 绑定相机：新的会话、相机 id 和回调写入共享的状态，状态机据此打开相机。
     */
    public void start(int cameraId, PreviewListener listener) {
        // All three fields are written before the single notify inside updateDisplayRotation, so
        // the state machine sees session, id and listener together.
        CameraState state = stateMachine.advance;
        state.session = new CameraSession(getContext());
        state.cameraId = cameraId;
        state.listener = listener;
        // Also notifies the state machine.
        updateDisplayRotation();
    }

    /**
     * 解除绑定：状态机逐级退出，最后释放相机和识别线程。
     */
    public void stop() {
        CameraState state = stateMachine.advance;
        state.session = null;
        state.cameraId = null;
        state.listener = null;
        state.notifyStateChanged();
    }

    /**
     * 让状态机按当前状态重新检查一遍。
     */
    public void resume() {
        stateMachine.advance.notifyStateChanged();
    }

    /**
     * 暂停预览帧：相机打开时停止预览并取消帧回调。
     */
    public void stopPreview() {
        CameraController controller = stateMachine.advance.controller;
        // Does nothing until the controller has an open camera; Camera errors are swallowed so
        // pausing never throws.
        if (controller != null && controller.camera != null) {
            try {
                // The frame callback is detached before stopping, so no frame is delivered after
                // the pause.
                controller.camera.setOneShotPreviewCallback(null);
                controller.camera.stopPreview();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 恢复预览帧：重新开始预览并重新挂上帧回调。
     */
    public void startPreview() {
        CameraController controller = stateMachine.advance.controller;
        if (controller != null && controller.camera != null) {
            try {
                controller.camera.startPreview();
                // A one-shot callback fires for only one frame, so it has to be re-armed here
                // after preview restarts.
                controller.camera.setOneShotPreviewCallback(controller);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 设置宽高
     */
    public void setAspectRatioOffset(PreviewSize aspectOffset) {
        // requestLayout makes onLayout see the new offset and rebuild the surface params, which
        // changes the surface size that surfaceChanged waits for.
        this.aspectOffset = aspectOffset;
        requestLayout();
    }

    /**
     * 设置灯光的开启与关闭
     */
    public void setFlashlightOn(boolean flashlightOn) {
        CameraState state = stateMachine.advance;
        // Only the flag is stored; the state machine applies it when notified.
        state.flashEnabled = flashlightOn;
        state.notifyStateChanged();
    }

    public void setOnPreviewStartedListener(PreviewStateListener previewStateListener) {
        this.previewStateListener = previewStateListener;
    }

    public void setOnScaleChangeListener(ScannerSurfaceView.ZoomFocusListener zoomFocusListener) {
        this.zoomFocusListener = zoomFocusListener;
    }

    public void setViewFinderSize(RectF viewFinderRect) {
        // Updates the drawn viewfinder and also gives the same relative rectangle to the state as
        // previewRect.
        surfaceView.setViewFinderSize(viewFinderRect);
        CameraState state = stateMachine.advance;
        state.previewRect = viewFinderRect;
        state.notifyStateChanged();
    }

    public void setZoom(float f) {
        int i = this.maxZoom;
        if (i != -1) {
            CameraState state = stateMachine.advance;
            // f is a fraction of the maximum zoom, rounded and clamped to 0..maxZoom. Example:
            // maxZoom 30 and f 0.5 give 15, and f 1.2 gives 36, clamped to 30.
            int round = Math.max(0, Math.min(i, Math.round(f * ((float) i))));
            CameraController cameraController = state.controller;
            if (cameraController != null) {
                // Reads, changes and writes back the full Camera.Parameters; any failure leaves
                // the zoom unchanged.
                try {
                    Camera.Parameters parameters = cameraController.camera.getParameters();
                    parameters.setZoom(round);
                    cameraController.camera.setParameters(parameters);
                } catch (Exception unused) {
                }
            }
        }
    }

    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Accepts only the surface size built by buildLayoutParams (screen plus offset), so
        // intermediate sizes seen while the params are changing are ignored.
        if (width == this.aspectOffset.width + this.screenSize.x && height == this.aspectOffset.height + this.screenSize.y) {
            CameraState state = stateMachine.advance;
            state.surface = new SurfaceSnapshot(surfaceHolder);
            state.updatePreviewSize();
        }
    }

    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        CameraState state = stateMachine.advance;
        // Clearing the surface and updating the preview size lets the state machine drop the
        // preview target.
        state.surface = null;
        state.updatePreviewSize();
    }

    public class PreviewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        public void onGlobalLayout() {
            ViewParent parent = CameraPreview.this.getParent();
            if (parent instanceof View) {
                // Removes itself on the first pass with a View parent, so the surface view is
                // added exactly once.
                CameraPreview.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ((View) parent).getLocationOnScreen(CameraPreview.this.screenLocation);
                CameraPreview cameraPreview = CameraPreview.this;
                // Index 0 places the surface below every other child of this layout, such as the
                // scan area overlay.
                cameraPreview.addView(cameraPreview.surfaceView, 0, cameraPreview.buildLayoutParams());
            }
        }
    }

    public interface PreviewStateListener {
        void onPreviewStateChanged();
    }
}
