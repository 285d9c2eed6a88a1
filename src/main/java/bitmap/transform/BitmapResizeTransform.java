package bitmap.transform;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import j.d.a.b;
import j.d.a.k.k_2;
import j.d.a.k.m.t_2;
import j.d.a.k.m.z.d;
import j.d.a.k.o.c.e;
import j.d.a.q.j_2;

public abstract class BitmapResizeTransform implements k_2<Bitmap> {

    /**
     * Returns a transformed version of the given {@link Bitmap}.
     *
     * @param context The application context.
     * @param pool Bitmap pool taken from the image loader.
     * @param toTransform The {@link Bitmap} to transform.
     * @param outWidth The target width.
     * @param outHeight The target height.
     */
    public abstract Bitmap transformBitmap(@NonNull Context context, @NonNull d pool,
                                           @NonNull Bitmap toTransform, int outWidth, int outHeight);

    @Override
    @NonNull
    public final t_2<Bitmap> b(@NonNull Context context, @NonNull t_2<Bitmap> resource, int requestedWidth,
                               int requestedHeight) {
        // Sizes failing this check throw before the pool or the bitmap is touched.
        if (!j_2.j(requestedWidth, requestedHeight)) {
            throw new IllegalArgumentException(
                    "Cannot apply transformation on width: "
                            + requestedWidth
                            + " or height: "
                            + requestedHeight
                            + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }
        d bitmapPool = b.b(context).c;
        Bitmap toTransform = resource.get();
        // Integer.MIN_VALUE asks for the bitmap's own size
        int outWidth = requestedWidth == Integer.MIN_VALUE ? toTransform.getWidth() : requestedWidth;
        int outHeight = requestedHeight == Integer.MIN_VALUE ? toTransform.getHeight() : requestedHeight;

        // Subclasses always receive the application context rather than the context passed in.
        Bitmap transformedBitmap =
                transformBitmap(context.getApplicationContext(), bitmapPool, toTransform, outWidth, outHeight);

        final t_2<Bitmap> result;
        // Returning the input bitmap unchanged hands back the original resource, so no second
        // wrapper owns the same bitmap.
        if (toTransform.equals(transformedBitmap)) {
            result = resource;
        } else {
            // Any other bitmap is wrapped anew together with the same pool taken above.
            result = e.b(transformedBitmap, bitmapPool);
        }
        return result;
    }

}
