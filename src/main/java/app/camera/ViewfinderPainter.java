/*
 * Prepares the paint for the viewfinder overlay: a filled and stroked style in a resource colour
 * at alpha 200 of 255. It also converts 6 dp into a pixel stroke width for the current display
 * density.
 */
package app.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import qrcode.barcode.qr.scanner.reader.scan.free.R;

/**
 * 取景器
 */
public class ViewfinderPainter {
    public final Paint paint;
    public float strokeWidth;

    public ViewfinderPainter(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(resources.getColor(R.color.color_ff4a83fe));
        paint.setAlpha(200);
        // applyDimension turns 6 dp into pixels using the display density, so the width scales
        // with screen density.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, dm);
    }



}
