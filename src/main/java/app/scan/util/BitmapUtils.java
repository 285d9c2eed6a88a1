/*
 * Bitmap helpers: saving a bitmap as a PNG through the media store, masking a bitmap to rounded
 * corners, and composing a small badge. addFrame scales the source to a fixed icon size, rounds it
 * with roundCorners and draws it at an inset on a white rounded board. makeBadge reaches that path
 * through the shared instance. The two drawing methods return the input bitmap unchanged if
 * anything throws.
 */
package app.scan.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;

import app.util2.DisplayUtils;


public final class BitmapUtils {
    public static final BitmapUtils instance = new BitmapUtils();

    private BitmapUtils() {
    }

    /**
     * The logo badge: the bitmap as a rounded icon on a white rounded square (see addFrame).
     */
    public static Bitmap makeBadge(Bitmap bitmap) {
        return instance.addFrame(bitmap);
    }

    /**
     * Saves the bitmap as a PNG in the shared pictures collection; true when it was written.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        // Null inputs return false before the content resolver is touched.
        if (context == null || bitmap == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        // The millisecond timestamp keeps file names distinct between saves.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "qrcode_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        try {
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            OutputStream out = context.getContentResolver().openOutputStream(uri);
            if (out == null) {
                return false;
            }
            // The finally closes the stream whether compress succeeds, fails or throws.
            try {
                // PNG is lossless, so the quality value 100 has no effect.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Any failure in insert, open, compress or close is reported as false.
            return false;
        }
    }

    // Rounds the corners whose bits are set in cornersMask (1, 2, 4, 8); the others stay square
    public final Bitmap roundCorners(Bitmap bitmap, int radius, int cornersMask) {
        Rect rect;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // A fresh transparent ARGB board the same size as the source, which receives the mask
            // first.
            Bitmap paintingBoard = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(paintingBoard);
            canvas.drawARGB(0, 0, 0, 0);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // Only the alpha of this mask paint matters, because SRC_IN later keeps source pixels
            // only where the mask has coverage.
            paint.setColor(-16777216);
            RectF rectF = new RectF(0.0f, 0.0f, width, height);
            float cornerRadius = radius;
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            // XOR with 15 flips the four corner bits. For example, cornersMask 3 (top-left and
            // top-right) gives 12, so the two bottom corners are filled square.
            int squareCorners = cornersMask ^ 15;
            if ((squareCorners & 1) != 0) {
                rect = new Rect(0, 0, radius, radius);
                canvas.drawRect(rect, paint);
            }
            if ((squareCorners & 2) != 0) {
                rect = new Rect(width - radius, 0, width, radius);
                canvas.drawRect(rect, paint);
            }
            if ((squareCorners & 4) != 0) {
                rect = new Rect(0, height - radius, radius, height);
                canvas.drawRect(rect, paint);
            }
            if ((squareCorners & 8) != 0) {
                rect = new Rect(width - radius, height - radius, width, height);
                canvas.drawRect(rect, paint);
            }
            // From here on, the source is drawn only where the mask already has alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            Rect fullRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(bitmap, fullRect, fullRect, paint);
            return paintingBoard;
        } catch (Exception ignored) {
            return bitmap;
        }
    }

    // Scales the bitmap down to a rounded icon and places it on a white rounded square
    public final Bitmap addFrame(Bitmap bitmap) {
        try {
            // A 30dp board holding a 26dp icon at a 2dp inset leaves 2dp of white on every side.
            int boardWidth = DisplayUtils.dp2px(30);
            int boardHeight = DisplayUtils.dp2px(30);
            int iconSize = DisplayUtils.dp2px(26);
            float offset = DisplayUtils.dp2px(2);
            Bitmap board = Bitmap.createBitmap(boardWidth, boardHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(board);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, boardWidth, boardHeight);
            RectF rectF = new RectF(rect);
            float frameRadius = DisplayUtils.dp2px(8);
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(-1);
            canvas.drawRoundRect(rectF, frameRadius, frameRadius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float size = iconSize;
            // Each axis scales on its own, so the aspect ratio is not kept. A 520x260 source with
            // a 52px icon size gets factors 0.1 and 0.2 and ends as 52x52.
            float scaleX = size / width;
            float scaleY = size / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            Bitmap icon = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            if (icon != null) {
                // Mask 15 rounds all four corners.
                icon = roundCorners(icon, DisplayUtils.dp2px(6), 15);
            }
            canvas.drawBitmap(board, new Matrix(), paint);
            if (icon != null) {
                canvas.drawBitmap(icon, offset, offset, (Paint) null);
            }
            return board;
        } catch (Exception e) {
            return bitmap;
        }
    }
}
