/*
 * Draws a scan rectangle that the user can resize, kept centred in a band of this view that is
 * symmetric about the screen's vertical centre. layoutScanArea builds that band, restores the half
 * sizes saved for the current orientation (or the defaults) and commits the rectangle. Dragging
 * the bottom-right handle resizes the live scanAreaRect. Lifting the finger commits it, saves it
 * and notifies the listener, and a cancel reverts it. Hit-testing uses committedScanArea, while
 * drawing uses scanAreaRect. getViewFinderSize logs the committed rectangle as fractions of the
 * preview surface but returns the full unit rectangle.
 */
package qrcode.reader.views.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.scan.util.DisplayUtils;
import app.camera.PreviewSize;

import java.math.BigDecimal;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.utils.StringPreference;

/**
 * 确定扫码区域的控件
 */
public class ScanAreaControl extends AppCompatTextView {
    //    默认的扫码区域的宽高
    private final static float SCAN_HEIGHT_RATIO = 0.44f;
    private static final float SCAN_WIDTH_RATIO = 0.5f;
    /**
     * Band of this view, in view coordinates, that the scan rectangle is centred in and may not
     * exceed.
     */
    public final Rect containerRect = new Rect();
    public final Paint framePaint = new Paint();
    //记录了扫描框的大小
    public final Rect scanAreaRect = new Rect();
    /**
     * Last accepted rectangle, set by layoutScanArea and on ACTION_UP; ACTION_CANCEL restores
     * scanAreaRect from it.
     */
    public final Rect committedScanArea = new Rect();
    //控件在屏幕上的位置
    public final int[] screenPosition = new int[2];
    /**
     * Same offset split as the preview surface, used so getViewFinderSize measures against the
     * stretched surface.
     */
    public PreviewSize aspectOffset = new PreviewSize(0, 0);
    //宽
    public float defaultHalfWidth;
    //高
    public float defaultHalfHeight;
    public Drawable handleDrawable;
    /**
     * Non-null only while a drag is active; holds the distance from the touch point to the
     * rectangle's bottom-right corner.
     */
    public PointF dragOffset;
    public ScanAreaChangeListener scanAreaListener;

    public ScanAreaControl(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        //文字颜色为白色
        setTextColor(-1);
        PointF pointF = new PointF();
        Point screenSize = DisplayUtils.getScreenSize(context);
//        取最小的边乘以比例，就是默认的大小，这样保证了scanRect 扫码区域的宽肯定小于手机的宽
        float mini = Math.min(screenSize.x, screenSize.y);
        pointF.x = SCAN_WIDTH_RATIO * mini;
        pointF.y = SCAN_HEIGHT_RATIO * mini;
//        默认的长和宽的一半
        this.defaultHalfWidth = pointF.x / 2.0f;
        this.defaultHalfHeight = pointF.y / 2.0f;
//       加载右下角小箭头的图片
        this.handleDrawable = ContextCompat.getDrawable(context, R.drawable.ic_double_arrow_up_left_lo_right_white_24dp);
        framePaint.setColor(ContextCompat.getColor(context, R.color.color_ff2f2dff));
    }

    public final void updateScanRect(float centerX, float centerY, float halfWidth, float halfHeight) {
//        不能超出containerRect的宽高的一半，也不能小于小箭头的大小
        halfWidth = Math.min(containerRect.width() / 2, Math.max(handleDrawable.getIntrinsicWidth(), halfWidth));
        halfHeight = Math.min(containerRect.height() / 2, Math.max(handleDrawable.getIntrinsicHeight(), halfHeight));
        // The rectangle is always symmetric about the given centre, rounded to whole pixels.
        scanAreaRect.set(Math.round(centerX - halfWidth), Math.round(centerY - halfHeight), Math.round(centerX + halfWidth), Math.round(centerY + halfHeight));
    }

    /**
     * 布局扫描区域
     */
    public void layoutScanArea() {
        Point point = DisplayUtils.getScreenSize(getContext());
//        屏幕中心
        int centerY = point.y / 2;
        getLocationOnScreen(screenPosition);
        // Takes the smaller of the distances from the screen centre to this view's top and bottom
        // edges, so the band is symmetric about the screen centre and stays inside the view.
        // Example: screen height 2160 (centre 1080), view at y 200 with height 1500 gives min(880,
        // 620)=620. centerY2 is 880, so the band runs from 260 to 1500.
        int min = Math.min(Math.abs(centerY - screenPosition[1]), Math.abs((getHeight() + screenPosition[1]) - centerY));
        int centerY2 = centerY - screenPosition[1];
        containerRect.set(0, centerY2 - min, getWidth(), centerY2 + min);
//        选择竖屏还是横屏
        StringPreference stringPreference = point.x <= point.y ? StringPreference.SCAN_AREA_SIZE_PORTRAIT : StringPreference.SCAN_AREA_SIZE_LANDSCAPE;
        float[] fArr = new float[2];
        try {
            String stringValue = stringPreference.getValue(getContext(), null);
            String[] split = stringValue != null ? stringValue.split(" ") : null;
            // A missing value, a value without exactly two space-separated parts, or a number that
            // does not parse all fall back to the defaults in the catch.
            if (split == null || split.length != 2) {
                throw new IllegalArgumentException();
            }
            fArr[0] = Float.parseFloat(split[0]);
            fArr[1] = Float.parseFloat(split[1]);
        } catch (Exception e) {
            fArr[0] = this.defaultHalfWidth;
            fArr[1] = this.defaultHalfHeight;
        }
        // The saved values are half sizes ("halfWidth halfHeight", as written on ACTION_UP) and
        // are clamped again to the current container.
        updateScanRect(this.containerRect.exactCenterX(), this.containerRect.exactCenterY(), fArr[0], fArr[1]);
        this.committedScanArea.set(this.scanAreaRect);
        ScanAreaChangeListener scanAreaChangeListener = this.scanAreaListener;
        if (scanAreaChangeListener != null) {
            scanAreaChangeListener.onScanAreaChanged();
        }
    }

    public RectF getViewFinderSize() {
        Point point = DisplayUtils.getScreenSize(getContext());
        getLocationOnScreen(this.screenPosition);
        // Each edge becomes a fraction of the surface size (screen plus offset), shifted by the
        // part of the offset on the near side, and rounded half-up to two decimals. Example:
        // screen x 0, left 270, offset 0, width 1080 gives 0.25.
        float floatValue = new BigDecimal(this.screenPosition[0] + this.committedScanArea.left + (this.aspectOffset.width / 2)).divide(BigDecimal.valueOf((long) (point.x + this.aspectOffset.width)), 2, BigDecimal.ROUND_HALF_UP).floatValue();
        float floatValue2 = BigDecimal.valueOf((long) (this.screenPosition[1] + this.committedScanArea.top + (this.aspectOffset.height / 2))).divide(BigDecimal.valueOf((long) (point.y + this.aspectOffset.height)), 2, BigDecimal.ROUND_HALF_UP).floatValue();
        float floatValue3 = BigDecimal.valueOf((long) (this.screenPosition[0] + this.committedScanArea.right + (this.aspectOffset.width - (this.aspectOffset.width / 2)))).divide(BigDecimal.valueOf((long) (point.x + this.aspectOffset.width)), 2, BigDecimal.ROUND_HALF_UP).floatValue();
        float floatValue4 = BigDecimal.valueOf((long) (this.screenPosition[1] + this.committedScanArea.bottom + (this.aspectOffset.height - (this.aspectOffset.height / 2)))).divide(BigDecimal.valueOf((long) (point.y + this.aspectOffset.height)), 2, BigDecimal.ROUND_HALF_UP).floatValue();
        Log.e("ScanAreaControl", "left::" + floatValue);
        Log.e("ScanAreaControl", "top::" + floatValue2);
        Log.e("ScanAreaControl", "right::" + floatValue3);
        Log.e("ScanAreaControl", "bottom::" + floatValue4);
//        计算的结果只输出日志，返回的是整个区域
        return new RectF(0.0f, 0.0f, 1.0f, 1.0f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The frame is drawn only during a drag; the handle is drawn always.
        if (this.dragOffset != null) {
            canvas.drawRect(this.scanAreaRect, this.framePaint);
        }
        int intrinsicWidth = this.handleDrawable.getIntrinsicWidth();
        int intrinsicHeight = this.handleDrawable.getIntrinsicHeight();
        int i = this.scanAreaRect.right;
        int i2 = this.scanAreaRect.bottom;
        // The handle is inset by half its own size from the bottom-right corner, so it lies inside
        // the 2x-size square that ACTION_DOWN hit-tests.
        this.handleDrawable.setBounds(i - ((intrinsicWidth * 3) / 2), i2 - ((intrinsicHeight * 3) / 2), i - (intrinsicWidth / 2), i2 - (intrinsicHeight / 2));
        this.handleDrawable.draw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Skips unchanged or empty layouts, because layoutScanArea needs a real width and height
        // to build the band.
        if (changed && right > left && bottom > top) {
            layoutScanArea();
        }
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        float width = motionEvent.getX();
        float height = motionEvent.getY();
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
//            进入这个区域即触发
            int bottom = committedScanArea.bottom;
//            确定点击到了右下角小箭头附近的区域
            float f =
                    (((float) (bottom - handleDrawable.getIntrinsicHeight() * 2)) <= height
                            && height <= ((float) bottom) ? 1 : 0) != 0
                            && (((float) (committedScanArea.right - handleDrawable.getIntrinsicWidth() * 2)) <= width && width <= ((float) committedScanArea.right))
                            ?
                            ((float) scanAreaRect.right) - width
                            :
                            Float.NaN;
//            Float.isNaN 是超出范围
            if (!Float.isNaN(f)) {
//                记录触摸点到右下角的偏移
                dragOffset = new PointF(f, ((float) scanAreaRect.bottom) - height);
                if (getParent() != null) {
                    // Stops the parent from intercepting the rest of the drag; without a parent
                    // the touch falls through to the text view's own handling.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    invalidate();
                    return true;
                }
            }
        } else if (action != MotionEvent.ACTION_UP) {
            if (action != MotionEvent.ACTION_MOVE) {
                if (action == MotionEvent.ACTION_CANCEL && dragOffset != null) {
                    dragOffset = null;
                    scanAreaRect.set(committedScanArea);
                    invalidate();
                    return true;
                }
            } else if (dragOffset != null) {
//                ACTION_MOVE 动作
                float exactCenterX = containerRect.exactCenterX();
                float exactCenterY = containerRect.exactCenterY();
                PointF pointF = dragOffset;
                // New half sizes are finger position plus offset minus the band centre, so the
                // rectangle grows or shrinks equally on both sides. Example: centre x 540, touch x
                // 800, offset 10 give halfWidth 270.
                updateScanRect(exactCenterX, exactCenterY, (motionEvent.getX() + pointF.x) - exactCenterX, (motionEvent.getY() + pointF.y) - exactCenterY);
                invalidate();
                return true;
            }
        } else if (dragOffset != null) {
//            抬起手指
            dragOffset = null;
            this.committedScanArea.set(this.scanAreaRect);
            Point point = DisplayUtils.getScreenSize(getContext());
            (point.x <= point.y ? StringPreference.SCAN_AREA_SIZE_PORTRAIT : StringPreference.SCAN_AREA_SIZE_LANDSCAPE).setValue(getContext(), (((float) this.committedScanArea.right) - this.containerRect.exactCenterX()) + " " + (this.containerRect.exactCenterY() - ((float) this.committedScanArea.top)));
            ScanAreaChangeListener scanAreaChangeListener = this.scanAreaListener;
            if (scanAreaChangeListener != null) {
                scanAreaChangeListener.onScanAreaChanged();
            }
            invalidate();
            return true;
        }
        return super.onTouchEvent(motionEvent);
    }

    public void setAspectOffset(PreviewSize aspectOffset) {
        // Equal offsets skip the re-layout, so repeated calls with the same value keep the current
        // rectangle and do not notify the listener again.
        if (!this.aspectOffset.equals(aspectOffset)) {
            this.aspectOffset = aspectOffset;
            layoutScanArea();
        }
    }


    public void setOnScanAreaChangeListener(ScanAreaChangeListener scanAreaChangeListener) {
        this.scanAreaListener = scanAreaChangeListener;
    }

    public interface ScanAreaChangeListener {
        void onScanAreaChanged();
    }
}
