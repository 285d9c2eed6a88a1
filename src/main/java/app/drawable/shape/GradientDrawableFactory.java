/*
 * Builds a GradientDrawable from XML attributes read through R.styleable.attrSet9, taking each
 * setting by index: corner radii, an optional two- or three-color gradient with its type and
 * orientation, a solid fill, a stroke, the shape and a square size. Callers go through the single
 * shared instance and call createFromAttributes once per styled view. Each call obtains its own
 * TypedArray and recycles it before returning, so no state carries over between calls. A null
 * Context gives a null result instead of a drawable.
 */
package app.drawable.shape;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import qrcode.reader.R;

/**
 * 根据自定义属性创建 GradientDrawable
 */
public final class GradientDrawableFactory {
    /**
     * Shared singleton; the private constructor below keeps it the only instance.
     */
    public static final GradientDrawableFactory instance = new GradientDrawableFactory();

    private GradientDrawableFactory() {

    }


    /**
     * Returns null when context is null; otherwise every property is applied from the attribute
     * array, with -1 used as the "not set" value for dimensions and enum values.
     */
    public final GradientDrawable createFromAttributes(Context context, AttributeSet attrs) {
        GradientDrawable gradientDrawable = null;
        TypedArray typedArray = null;
        if (context != null) {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.attrSet9);
        }
        float radius;
        float topLeftRadius;
        float topRightRadius;
        float bottomLeftRadius;
        float bottomRightRadius;
        if (typedArray != null) {
            gradientDrawable = new GradientDrawable();
            // -1 marks an absent dimension, so any negative value, whether set or not, counts as
            // unset in the checks below.
            radius = typedArray.getDimension(0, -1);
            topLeftRadius = typedArray.getDimension(3, -1);
            topRightRadius = typedArray.getDimension(4, -1);
            bottomLeftRadius = typedArray.getDimension(1, -1);
            bottomRightRadius = typedArray.getDimension(2, -1);
            // With no per-corner radius set, only a positive uniform radius is applied; a radius
            // of 0 or an absent one leaves the drawable's default corners.
            if (topLeftRadius < 0 && topRightRadius < 0 && bottomLeftRadius < 0 && bottomRightRadius < 0) {
                if (radius > 0) {
                    gradientDrawable.setCornerRadius(radius);
                }
            } else {
                // Once any single corner is set, the uniform radius is the fallback for the other
                // corners, clamped to 0 when absent. Example: radius unset and top-left 8 gives
                // corners 8, 0, 0, 0.
                if (radius < 0) {
                    radius = 0f;
                }
                // 未单独设置的圆角使用统一圆角
                if (topLeftRadius < 0) {
                    topLeftRadius = radius;
                }
                if (topRightRadius < 0) {
                    topRightRadius = radius;
                }
                if (bottomLeftRadius < 0) {
                    bottomLeftRadius = radius;
                }
                if (bottomRightRadius < 0) {
                    bottomRightRadius = radius;
                }
                // setCornerRadii takes x/y pairs clockwise from top-left (top-left, top-right,
                // bottom-right, bottom-left), so bottom-right comes before bottom-left here even
                // though it was read first.
                gradientDrawable.setCornerRadii(new float[]{
                        topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius,
                        bottomRightRadius, bottomLeftRadius, bottomLeftRadius});
            }
            // A gradient needs both colors at indices 7 and 6; the color at index 5 is optional
            // and, when present, sits between them as a third stop.
            if (typedArray.hasValue(7) && typedArray.hasValue(6)) {
                int[] colors;
                int startColor = typedArray.getColor(7, 0);
                int endColor = typedArray.getColor(6, 0);
                if (typedArray.hasValue(5)) {
                    int middleColor = typedArray.getColor(5, 0);
                    colors = new int[]{startColor, middleColor, endColor};
                } else {
                    colors = new int[]{startColor, endColor};
                }
                gradientDrawable.setColors(colors);
                // Linear is the default; value 1 selects radial, 2 selects sweep, and any other
                // value, an absent one (-1) included, stays linear.
                int gradientType = GradientDrawable.LINEAR_GRADIENT;
                int typeAttr = typedArray.getInt(8, -1);
                switch (typeAttr) {
                    case 2:
                        gradientType = GradientDrawable.SWEEP_GRADIENT;
                        break;
                    case 1:
                        gradientType = GradientDrawable.RADIAL_GRADIENT;
                        break;
                }
                // 只有线性渐变设置方向
                if (gradientType == GradientDrawable.LINEAR_GRADIENT) {
                    int orientationAttr = typedArray.getInt(9, -1);
                    GradientDrawable.Orientation orientation;
                    switch (orientationAttr) {
                        case 0:
                            orientation = GradientDrawable.Orientation
                                    .TOP_BOTTOM;
                            break;
                        case 1:
                            orientation = GradientDrawable.Orientation
                                    .TR_BL;
                            break;
                        case 2:
                            orientation = GradientDrawable.Orientation
                                    .RIGHT_LEFT;
                            break;
                        case 3:
                            orientation = GradientDrawable.Orientation
                                    .BR_TL;
                            break;
                        case 4:
                            orientation = GradientDrawable.Orientation
                                    .BOTTOM_TOP;
                            break;
                        case 5:
                            orientation = GradientDrawable.Orientation
                                    .BL_TR;
                            break;
                        case 6:
                            orientation = GradientDrawable.Orientation
                                    .LEFT_RIGHT;
                            break;
                        default:
                            orientation = GradientDrawable.Orientation
                                    .TL_BR;
                            break;
                    }
                    gradientDrawable.setOrientation(orientation);
                }
                gradientDrawable.setGradientType(gradientType);
            }

            // The solid color is read as a ColorStateList so per-state colors are kept; it is set
            // after the gradient block, so when both exist this call comes last.
            ColorStateList colorStateList = typedArray.getColorStateList(12);
            if (colorStateList != null) {
                gradientDrawable.setColor(colorStateList);
            }

            ColorStateList strokeColorStateList = typedArray.getColorStateList(13);
            // A stroke is drawn only when both a color and a positive width exist; a width of 0 or
            // an absent width (-1) skips it.
            int strokeSize = typedArray.getDimensionPixelSize(14, -1);
            if (strokeColorStateList != null && strokeSize > 0) {
                gradientDrawable.setStroke(strokeSize, strokeColorStateList);
            }

            // Only value 1 gives an oval; every other value, absent included, gives a rectangle,
            // which is still set explicitly.
            int shape = GradientDrawable.RECTANGLE;
            int shapeAttr = typedArray.getInt(10, -1);
            if (shapeAttr == 1) {
                shape = GradientDrawable.OVAL;
            }
            gradientDrawable.setShape(shape);

            // -1 means no size; any other value, 0 included, is set as both width and height.
            int size = typedArray.getDimensionPixelSize(11, -1);
            if (size != -1) {
                gradientDrawable.setSize(size, size);
            }
            // Recycling hands the array back to the framework, so it must follow the last read
            // above.
            typedArray.recycle();
        }
        return gradientDrawable;
    }

}
