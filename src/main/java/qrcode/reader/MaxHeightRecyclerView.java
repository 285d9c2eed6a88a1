/*
 * RecyclerView that caps its measured height at maxHeight, taken from layout attributes or set in
 * code; the measured width is left unchanged.
 */
package qrcode.reader;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Custom view, it show maxHeight on RecyclerView
 */
public class MaxHeightRecyclerView extends RecyclerView {
    public int maxHeight;

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.recyclerview.R.attr.recyclerViewStyle);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.attrSet10);
        // Index 0 of attrSet10 is read as a pixel size; when the attribute is absent the cap
        // starts at 0.
        maxHeight = array.getDimensionPixelSize(0, 0);
    }

    @Override
    public void onMeasure(int hMeasureSpec, int vMeasureSpec) {
        super.onMeasure(hMeasureSpec, vMeasureSpec);
        // A negative maxHeight turns the cap off.
        boolean hasMaxHeight = maxHeight >= 0;
        if (hasMaxHeight) {
            int height = this.getMeasuredHeight();
            int widht = this.getMeasuredWidth();
            // For example, a measured height of 800 px with a 500 px cap reports 500, while 300 px
            // stays 300.
            if (this.getMeasuredHeight() > maxHeight) {
                height = maxHeight;
            }

            this.setMeasuredDimension(widht, height);
        }

    }

    /**
     * Set new maximum height
     * @param maxHeight expected to height
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // onMeasure reads the field directly, so the new cap applies on the next measure pass.
        this.invalidate();
    }
}
