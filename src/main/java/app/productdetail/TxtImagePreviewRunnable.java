package app.productdetail;

import android.graphics.drawable.Drawable;
import android.view.View;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.scanResultA.AScanQRCodeTxtResultActivity;
import qrcode.reader.views.gradient.GradientConstraintLayout;
import qrcode.reader.views.gradient.GradientImageView;

import r.w.b.Intrinsics;

/**
 * Applies a loaded preview image drawable to the text result screen.
 */
public final class TxtImagePreviewRunnable implements Runnable {
    public final Drawable drawable;
    public final AScanQRCodeTxtResultActivity.PreviewCallback.ImageTarget source;

    public TxtImagePreviewRunnable(AScanQRCodeTxtResultActivity.PreviewCallback.ImageTarget source, Drawable drawable) {
        this.source = source;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        GradientConstraintLayout clUrlPreview;
        // The preview card is shown for a title, or else for a description together with an image
        CharSequence title = this.source.info.title;
        // The card is only ever shown here, never hidden. When the rule fails, it keeps whatever
        // visibility it already had.
        if (title == null || title.length() == 0) {
            CharSequence description = this.source.info.description;
            if (!(description == null || description.length() == 0)) {
                CharSequence imageUrl = this.source.info.imageUrl;
                if (!(imageUrl == null || imageUrl.length() == 0)) {
                    clUrlPreview = (GradientConstraintLayout) this.source.parent.activity.findViewCached(R.id.clUrlPreview);
                    Intrinsics.d(clUrlPreview, "clUrlPreview");
                    clUrlPreview.setVisibility(0);
                }
            }
        } else {
            clUrlPreview = (GradientConstraintLayout) this.source.parent.activity.findViewCached(R.id.clUrlPreview);
            Intrinsics.d(clUrlPreview, "clUrlPreview");
            clUrlPreview.setVisibility(0);
        }
        // The image and the preview line are shown, and the drawable is set, whether or not the
        // card was shown above.
        GradientImageView urlImage = (GradientImageView) this.source.parent.activity.findViewCached(R.id.urlImage);
        Intrinsics.d(urlImage, "urlImage");
        // 0 is View.VISIBLE, as in the other setVisibility calls here.
        urlImage.setVisibility(0);
        View previewLine = this.source.parent.activity.findViewCached(R.id.previewLine);
        Intrinsics.d(previewLine, "previewLine");
        previewLine.setVisibility(0);
        ((GradientImageView) this.source.parent.activity.findViewCached(R.id.urlImage)).setImageDrawable(this.drawable);
    }
}
