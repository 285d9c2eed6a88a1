/*
 * Draws the scanner overlay on top of the camera surface and turns touches into focus and zoom
 * events. The viewfinder is stored as fractions of the view and scaled to canvas pixels on each
 * draw. Then the area outside it is dimmed (or the whole view masked), and corner brackets and an
 * optional highlight rectangle are painted. A short, still tap shows a focus circle for 500 ms and
 * reports a normalized point to the listener. Pinches are tracked only while a listener is set and
 * report a zoom delta from the change in finger span.
 */
package qrcode.reader.views.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;

import app.camera.ViewfinderOverlay;
import app.camera.ViewfinderPainter;

import app.util2.DisplayUtils;

import qrcode.barcode.qr.scanner.reader.scan.free.R;

/**
 * 扫码区域缩放和新建摄像区域边框及缩放
 */
public class ScannerSurfaceView extends SurfaceView {
    /**
     * (-1,-1) means no focus circle; onDraw draws it only when both coordinates are positive.
     */
    public final Point focusPoint = new Point(-1, -1);
    //对焦圆圈的半径
    public final int focusRadius;
    public final Paint focusPaint;
    //四个角
    public final ViewfinderOverlay viewFinderDecoration;
    /**
     * Reads the old point before resetting it, so only the area of the circle just shown is
     * redrawn.
     */
    public final Runnable clearFocusRunnable = new Runnable() {
        public final void run() {
            Point point = focusPoint;
            int i = point.x;
            int i2 = point.y;
            focusPoint.set(-1, -1);
            ScannerSurfaceView.this.invalidate(i - focusRadius, i2 - focusRadius, i + focusRadius, i2 + focusRadius);
        }
    };
    public long touchDownTime;
    public float touchDownX;
    public float touchDownY;
    public ZoomFocusListener zoomFocusListener;
    public ScaleGestureDetector scaleDetector;
    /**
     * Relative coordinates from 0 to 1 of this view; null skips all viewfinder drawing.
     */
    public RectF viewFinderRect;

    public ScannerSurfaceView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.focusPaint = new Paint();
        this.viewFinderDecoration = new ViewfinderOverlay(context);
        this.focusRadius = DisplayUtils.dp2px(32.0f);
        // SurfaceView skips onDraw by default, so this is needed for the overlay and the focus
        // circle to be drawn.
        setWillNotDraw(false);
        this.focusPaint.setColor(context.getResources().getColor(R.color.color_ff487ffe));
        this.focusPaint.setStyle(Paint.Style.STROKE);
        this.focusPaint.setStrokeWidth(DisplayUtils.dp2px(2.0f));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rectF = this.viewFinderRect;
        if (rectF != null) {
            Log.e("dd", "绘制绘制");
            ViewfinderOverlay decoration = this.viewFinderDecoration;
            int width = canvas.getWidth();
            int height = canvas.getHeight();
//            相对坐标换算成画布上的坐标
            float canvasWidth = (float) width;
            // Fractions become canvas pixels. Example: left 0.2 and right 0.8 on a 1000 px wide
            // canvas give 200 and 800.
            float left = rectF.left * canvasWidth;
            float right = rectF.right * canvasWidth;
            float canvasHeight = (float) height;
            float top = rectF.top * canvasHeight;
            float bottom = rectF.bottom * canvasHeight;
            Log.e("ViewFinderDecoration", "width::" + width);
            Log.e("ViewFinderDecoration", "height::" + height);
            Log.e("ViewFinderDecoration", "f2::" + left);
            Log.e("ViewFinderDecoration", "f3::" + right);
            Log.e("ViewFinderDecoration", "f5::" + top);
            Log.e("ViewFinderDecoration", "f6::" + bottom);
            // When visible, four bands (above, left, right, below) dim everything but the
            // viewfinder. Otherwise maskPaint covers the whole canvas, viewfinder included.
            if (decoration.visible) {
//                只遮住取景框以外的部分
                canvas.drawRect(0.0f, 0.0f, canvasWidth, top, decoration.dimPaint);
                canvas.drawRect(0.0f, top, left, bottom, decoration.dimPaint);
                canvas.drawRect(right, top, canvasWidth, bottom, decoration.dimPaint);
                canvas.drawRect(0.0f, bottom, canvasWidth, canvasHeight, decoration.dimPaint);
            } else {
                canvas.drawRect(0.0f, 0.0f, canvasWidth, canvasHeight, decoration.maskPaint);
            }
//            四个角
            float cornerWidth = decoration.cornerWidth;
            canvas.drawRect(left - cornerWidth, top - cornerWidth, left, top + decoration.cornerLength, decoration.cornerPaint);
            canvas.drawRect(left, top - decoration.cornerWidth, left + decoration.cornerLength, top, decoration.cornerPaint);
            cornerWidth = decoration.cornerWidth;
            canvas.drawRect(right, top - cornerWidth, cornerWidth + right, top + decoration.cornerLength, decoration.cornerPaint);
            canvas.drawRect(right - decoration.cornerLength, top - decoration.cornerWidth, right, top, decoration.cornerPaint);
            cornerWidth = decoration.cornerWidth;
            canvas.drawRect(left - cornerWidth, bottom - decoration.cornerLength, left, bottom + cornerWidth, decoration.cornerPaint);
            canvas.drawRect(left, bottom, left + decoration.cornerLength, bottom + decoration.cornerWidth, decoration.cornerPaint);
            float cornerTop = bottom - decoration.cornerLength;
            cornerWidth = decoration.cornerWidth;
            canvas.drawRect(right, cornerTop, right + cornerWidth, bottom + cornerWidth, decoration.cornerPaint);
            canvas.drawRect(right - decoration.cornerLength, bottom, right, bottom + decoration.cornerWidth, decoration.cornerPaint);
            // frame is relative to the viewfinder itself, not to the view, so it is scaled by the
            // finder's width and height and shifted by its top-left corner.
            RectF highlightRect = decoration.frame;
            if (highlightRect != null) {
                ViewfinderPainter painter = decoration.drawer;
                float finderWidth = right - left;
                float highlightLeft = highlightRect.left * finderWidth + left;
                float finderHeight = bottom - top;
                float highlightTop = highlightRect.top * finderHeight + top;
                float highlightRight = highlightRect.right * finderWidth + left;
                float highlightBottom = highlightRect.bottom * finderHeight + top;
//                太小的时候向外扩展
                float padding = painter.strokeWidth;
                // A side thinner than twice the stroke width is widened by one stroke on each side
                // so it stays visible. Example: stroke 4 and height 3 become 11.
                if (Math.abs(highlightTop - highlightBottom) < padding * 2.0f) {
                    highlightTop -= padding;
                    highlightBottom += padding;
                }
                padding = painter.strokeWidth;
                if (Math.abs(highlightLeft - highlightRight) < 2.0f * padding) {
                    highlightLeft -= padding;
                    highlightRight += padding;
                }
                canvas.drawRect(highlightLeft, highlightTop, highlightRight, highlightBottom, painter.paint);
            }
        }

//        点击屏幕后显示对焦的圆圈
        if (this.focusPoint.x > 0 && this.focusPoint.y > 0) {
            canvas.drawCircle((float) this.focusPoint.x, (float) this.focusPoint.y, (float) this.focusRadius, this.focusPaint);
        }
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
//        双指操作
        if (this.scaleDetector != null) {
            // The scale detector sees every event, including those that end as taps.
            this.scaleDetector.onTouchEvent(motionEvent);
        }
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            this.touchDownX = motionEvent.getX();
            this.touchDownY = motionEvent.getY();
            this.touchDownTime = System.currentTimeMillis();
            // DOWN and every action other than UP are consumed, so this view keeps receiving the
            // rest of the gesture.
            return true;
        } else if (action != 1) {
            return true;
        } else {
            float dx = this.touchDownX - motionEvent.getX();
            float dy = this.touchDownY - motionEvent.getY();
            double hypot = Math.sqrt(dy * dy + dx * dx);
//            按下和抬起 的时差短的情况下，距离无变化的情况
            if (System.currentTimeMillis() - this.touchDownTime > 300 || hypot > 5.0d) {
                return true;
            }
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            int round = Math.round(x);
            int round2 = Math.round(y);
            this.focusPoint.set(round, round2);
            invalidate(round - this.focusRadius, round2 - this.focusRadius, round + this.focusRadius, round2 + this.focusRadius);
            // Removing the pending clear first restarts the 500 ms timer when taps follow each
            // other quickly.
            removeCallbacks(this.clearFocusRunnable);
            postDelayed(this.clearFocusRunnable, 500);
            if (this.zoomFocusListener != null) {
                int width = getWidth();
                int height = getHeight();
                float f = 0.0f;
                // Landscape views report (x/width, y/height). Portrait views report a rotated pair
                // (y/height, 1 - x/width). Example: a 1080x2160 view tapped at (270,540) reports
                // (0.25, 0.75).
                if (width >= height) {
                    float f2 = (float) width;
                    f = x / f2;
                    y /= (float) height;
                } else {
                    f = y / ((float) height);
                    y = 1.0f - (x / ((float) width));
                }
                this.zoomFocusListener.onFocusPointSelected(f, y);
            }
            return true;
        }
    }

    /**
     * 设置边框外显示
     */
    public void setBackgroundHidden(boolean z) {
        boolean z2 = false;
        // Invalidates only when the flag actually changes; the passed value is stored as the
        // overlay's visible flag, which onDraw uses to choose dimming bands or the full mask.
        if (this.viewFinderDecoration.visible == z) {
            z2 = false;
        } else {
            this.viewFinderDecoration.visible = z;
            z2 = true;
        }
        if (z2) {
            invalidate();
        }
    }

    /**
     * 双指滑动监听
     */
    public void setOnScaleChangeListener(ZoomFocusListener zoomFocusListener) {
        this.zoomFocusListener = zoomFocusListener;
        // A null listener also drops the detector, so pinches stop being tracked at all.
        if (zoomFocusListener != null) {
            this.scaleDetector = new ScaleGestureDetector(getContext(), new PinchZoomListener());
        } else {
            this.scaleDetector = null;
        }
    }

    /**
     * 设置取景框的范围（相对坐标）
     */
    public void setViewFinderSize(RectF rectF) {
        // rectF must be non-null because equals is called on it. The first call always redraws,
        // since nothing equals null.
        if (!rectF.equals(this.viewFinderRect)) {
            this.viewFinderRect = rectF;
            invalidate();
        }
    }

    public interface ZoomFocusListener {
        void onFocusPointSelected(float f, float f2);

        void onZoomChanged(float f);
    }

    public class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // The span change in pixels is divided by density, giving dp, and then multiplied by
            // 1000/200, i.e. 5. Example: density 2 and a span that grew 40 px give 20 dp, so the
            // delta is 100; shrinking spans give negative values.
            float zoomDelta = (((scaleGestureDetector.getCurrentSpan() * 1000.0f) - (scaleGestureDetector.getPreviousSpan() * 1000.0f)) / ScannerSurfaceView.this.getResources().getDisplayMetrics().density) / 200.0f;
            if (ScannerSurfaceView.this.zoomFocusListener != null) {
                ScannerSurfaceView.this.zoomFocusListener.onZoomChanged(zoomDelta);
            }
            return true;
        }
    }
}
