/*
 * Draws an ImageSpan's drawable with extra space before and after it, centred vertically on the
 * line's glyphs.
 */
package app.text.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 支持两端填充的图片跨度类，图片在行内垂直居中
 */
public final class PaddedImageSpan extends ImageSpan {
    public final int marginStart;
    public final int marginEnd;

    public PaddedImageSpan(Drawable drawable, int marginStart, int marginEnd) {
        super(drawable);

        this.marginStart = marginStart;
        this.marginEnd = marginEnd;
    }


    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();

        canvas.save();

        float translateX = marginStart + x;
        // y is the baseline, so halving (y + descent) + (y + ascent) gives the midpoint between
        // ascent and descent; half the drawable's bounds.bottom is then subtracted to centre it.
        // Example: y 100, ascent -30, descent 10 gives 180 / 2 = 90.
        int doubleCenterY = ((y + fontMetricsInt.descent) + y) + fontMetricsInt.ascent;
        int centerY = doubleCenterY / 2;
        Rect bounds = drawable.getBounds();
        canvas.translate(translateX, centerY - (bounds.bottom / 2));
        drawable.draw(canvas);
        canvas.restore();
    }


    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        // Both margins are added to the image width so the line reserves room for marginStart,
        // which draw shifts the image by, and for marginEnd after it.
        return ((super.getSize(paint, text, start, end, fontMetricsInt) + marginStart) + marginEnd);
    }

}
