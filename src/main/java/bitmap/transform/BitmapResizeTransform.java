package bitmap.transform;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.util.Util;

public abstract class BitmapResizeTransform implements Transformation<Bitmap> {

    /**
     * Returns a transformed version of the given {@link Bitmap}.
     *
     * @param context The application context.
     * @param pool Bitmap pool taken from the image loader.
     * @param toTransform The {@link Bitmap} to transform.
     * @param outWidth The target width.
     * @param outHeight The target height.
     */
    public abstract Bitmap transformBitmap(@NonNull Context context, @NonNull BitmapPool pool,
                                           @NonNull Bitmap toTransform, int outWidth, int outHeight);

    @Override
    @NonNull
    public final Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int requestedWidth,
                               int requestedHeight) {
        // Sizes failing this check throw before the pool or the bitmap is touched.
        if (!Util.isValidDimensions(requestedWidth, requestedHeight)) {
            throw new IllegalArgumentException(
                    "Cannot apply transformation on width: "
                            + requestedWidth
                            + " or height: "
                            + requestedHeight
                            + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }
        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
        Bitmap toTransform = resource.get();
        // Integer.MIN_VALUE asks for the bitmap's own size
        int outWidth = requestedWidth == Integer.MIN_VALUE ? toTransform.getWidth() : requestedWidth;
        int outHeight = requestedHeight == Integer.MIN_VALUE ? toTransform.getHeight() : requestedHeight;

        // Subclasses always receive the application context rather than the context passed in.
        Bitmap transformedBitmap =
                transformBitmap(context.getApplicationContext(), bitmapPool, toTransform, outWidth, outHeight);

        final Resource<Bitmap> result;
        // Returning the input bitmap unchanged hands back the original resource, so no second
        // wrapper owns the same bitmap.
        if (toTransform.equals(transformedBitmap)) {
            result = resource;
        } else {
            // Any other bitmap is wrapped anew together with the same pool taken above.
            result = BitmapResource.obtain(transformedBitmap, bitmapPool);
        }
        return result;
    }

}
