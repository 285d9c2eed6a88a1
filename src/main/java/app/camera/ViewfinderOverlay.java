/*
 * Holds the paints and sizes used to draw the scan viewfinder: dim and corner paints colored from
 * resources, a black mask paint, and a corner stroke width and length of 2dp and 40dp converted to
 * pixels by display density, for example 4 and 80 pixels at density 2. frame and visible start as
 * null and false until assigned.
 */
package app.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import qrcode.barcode.qr.scanner.reader.scan.free.R;

/**
 * 取景框的绘制参数
 */
public class ViewfinderOverlay {

    public final ViewfinderPainter drawer;

    public final Paint maskPaint;
    public final Paint dimPaint;
    /**
     * 画笔
     */
    public final Paint cornerPaint;
    public final float cornerWidth;
    public final float cornerLength;

    public RectF frame;

    public boolean visible;

    public ViewfinderOverlay(Context applicationContext) {
        Resources resources = applicationContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        cornerWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.f, metrics);
        cornerLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.f, metrics);

        maskPaint = new Paint();
        dimPaint = new Paint();
        cornerPaint = new Paint();

        dimPaint.setColor(resources.getColor(R.color.color_99000000));
        maskPaint.setColor(Color.BLACK);
        cornerPaint.setColor(resources.getColor(R.color.color_ff2f2dff));
        drawer = new ViewfinderPainter(applicationContext);
    }
}
