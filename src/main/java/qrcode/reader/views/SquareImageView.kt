/*
 * Measures an image view as a square. The side comes from the height spec when fixOrientation is
 * non-zero and from the width spec otherwise, with fixOrientation read from the first styleable
 * attribute at inflation. Both dimensions are then passed on as EXACTLY.
 */
package qrcode.reader.views

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import qrcode.reader.R
import timber.log.Timber

class SquareImageView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : androidx.appcompat.widget.AppCompatImageView(context, attrs, defStyleAttr) {
    var fixOrientation: Int = 0

    init {
        val a: TypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SquareImageView, defStyleAttr, 0)
        try {
            // If reading the attribute throws, the exception is dropped and fixOrientation stays
            // 0, so the width drives the size.
            fixOrientation = a.getInteger(0, 0)
        } catch (ex: java.lang.Exception) {
        } finally {
            a.recycle();
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        Timber.d("widthMeasureSpec:[%d,%s] heightMeasureSpec[%d,%s]", View.MeasureSpec.getSize(widthMeasureSpec), when (View.MeasureSpec.getMode(widthMeasureSpec)) {
            View.MeasureSpec.UNSPECIFIED -> "UNSPECIFIED"
            View.MeasureSpec.EXACTLY -> "EXACTLY"
            View.MeasureSpec.AT_MOST -> "AT_MOST"
            else -> "UNSPECIFIED"
        }, View.MeasureSpec.getSize(heightMeasureSpec), when (View.MeasureSpec.getMode(heightMeasureSpec)) {
            View.MeasureSpec.UNSPECIFIED -> "UNSPECIFIED"
            View.MeasureSpec.EXACTLY -> "EXACTLY"
            View.MeasureSpec.AT_MOST -> "AT_MOST"
            else -> "UNSPECIFIED"
        })
        // Only the spec size is used, not its mode: a width of AT_MOST 400 gives 400x400, and with
        // fixOrientation set, an UNSPECIFIED height of size 0 gives 0x0.
        val spec = if (fixOrientation != 0) {
            View.MeasureSpec.getSize(heightMeasureSpec);
        } else {
            View.MeasureSpec.getSize(widthMeasureSpec);
        }
        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(spec, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(spec, View.MeasureSpec.EXACTLY)
        );
    }
}
