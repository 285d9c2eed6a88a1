package app.picker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Loads the picker's pictures into its image views: a file path or a content uri, decoded at a
 * quarter of its size (they are previews).
 */
public final class ImageEngine implements com.luck.picture.lib.engine.ImageEngine {
    /** the one engine, created on first use by PictureSelectorUtils */
    public static volatile ImageEngine instance;

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        if (url.startsWith("content:") || url.startsWith("file:")) {
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(url))) {
                imageView.setImageBitmap(BitmapFactory.decodeStream(in, null, options));
            } catch (Exception e) {
                imageView.setImageDrawable(null);
            }
        } else {
            imageView.setImageBitmap(BitmapFactory.decodeFile(url, options));
        }
    }
}
