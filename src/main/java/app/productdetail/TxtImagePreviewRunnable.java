/*
 * Applies a fetched link-preview image to the text result screen. The URL preview card is shown
 * only for a source with a title, or with a description plus an image URL. After that the image
 * view and the preview divider line are made visible in every case, and the drawable is set on the
 * image. The state it needs is captured in final fields so the work can be run later as a
 * Runnable.
 */
package app.productdetail;

import android.graphics.drawable.Drawable;
import android.view.View;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import com.leocardz.link.preview.library.SourceContent;

import qrcode.reader.ui.scanResult.ScanQRCodeTxtResultActivity;
import qrcode.reader.views.gradient.GradientConstraintLayout;
import qrcode.reader.views.gradient.GradientImageView;

import kotlin.jvm.internal.Intrinsics;

public final class TxtImagePreviewRunnable implements Runnable {
    public final Drawable drawable;
    public final ScanQRCodeTxtResultActivity activity;
    public final SourceContent source;

    public TxtImagePreviewRunnable(ScanQRCodeTxtResultActivity activity, SourceContent source, Drawable drawable) {
        this.activity = activity;
        this.source = source;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        GradientConstraintLayout clUrlPreview;
        // The preview card is shown for a title, or else for a description together with an image
        CharSequence title = this.source.getTitle();
        // Example: no title, a description and an empty image URL leave the card as it was, while
        // the image and divider below are still shown.
        if (title == null || title.length() == 0) {
            CharSequence description = this.source.getDescription();
            if (!(description == null || description.length() == 0)) {
                CharSequence imageUrl = this.source.getImage();
                // Only the image URL string is tested here, not the drawable; text of whitespace
                // alone still counts as non-empty.
                if (!(imageUrl == null || imageUrl.length() == 0)) {
                    clUrlPreview = (GradientConstraintLayout) this.activity.findCachedView(R.id.clUrlPreview);
                    Intrinsics.checkNotNullExpressionValue(clUrlPreview, "clUrlPreview");
                    clUrlPreview.setVisibility(View.VISIBLE);
                }
            }
        } else {
            clUrlPreview = (GradientConstraintLayout) this.activity.findCachedView(R.id.clUrlPreview);
            Intrinsics.checkNotNullExpressionValue(clUrlPreview, "clUrlPreview");
            clUrlPreview.setVisibility(View.VISIBLE);
        }
        // The image and divider are shown whether or not the card was revealed above.
        GradientImageView urlImage = (GradientImageView) this.activity.findCachedView(R.id.urlImage);
        Intrinsics.checkNotNullExpressionValue(urlImage, "urlImage");
        urlImage.setVisibility(View.VISIBLE);
        // The divider is shown together with the image; the icon variant of this runnable does not
        // touch it.
        View previewLine = this.activity.findCachedView(R.id.previewLine);
        Intrinsics.checkNotNullExpressionValue(previewLine, "previewLine");
        previewLine.setVisibility(View.VISIBLE);
        ((GradientImageView) this.activity.findCachedView(R.id.urlImage)).setImageDrawable(this.drawable);
    }
}
