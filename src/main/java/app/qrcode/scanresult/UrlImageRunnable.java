package app.qrcode.scanresult;

import android.graphics.drawable.Drawable;
import android.view.View;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.scanResult.ScanQRCodeProUrlResultActivity$b$b;
import qrcode.reader.views.gradient.GradientConstraintLayout;
import qrcode.reader.views.gradient.GradientImageView;

/**
 * Shows the fetched image for a URL result and reveals the preview card when its text allows. It
 * changes views, so it has to run on the main thread.
 */
public final class UrlImageRunnable implements Runnable {
    public final ScanQRCodeProUrlResultActivity$b$b holder;
    public final Drawable drawable;

    public UrlImageRunnable(ScanQRCodeProUrlResultActivity$b$b bVar, Drawable drawable) {
        this.holder = bVar;
        this.drawable = drawable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The preview card shows when there is a title, or both a subtitle and an image URL.
        CharSequence title = this.holder.val$b.title;
        if (title == null || title.length() == 0) {
            CharSequence subtitle = this.holder.val$b.subtitle;
            if (subtitle != null && subtitle.length() != 0) {
                CharSequence imageUrl = this.holder.val$b.imageUrl;
                if (imageUrl != null && imageUrl.length() != 0) {
                    GradientConstraintLayout preview = (GradientConstraintLayout) this.holder.this$1.this$0.findViewCached(R.id.clUrlPreview);
                    preview.setVisibility(0);
                }
            }
        } else {
            GradientConstraintLayout preview = (GradientConstraintLayout) this.holder.this$1.this$0.findViewCached(R.id.clUrlPreview);
            preview.setVisibility(0);
        }
        // The image and its divider line are shown, and the drawable is set, whether or not the
        // card shows. Text made only of spaces counts as present, since only length is checked.
        GradientImageView urlImage = (GradientImageView) this.holder.this$1.this$0.findViewCached(R.id.urlImage);
        urlImage.setVisibility(0);
        View previewLine = this.holder.this$1.this$0.findViewCached(R.id.previewLine);
        previewLine.setVisibility(0);
        ((GradientImageView) this.holder.this$1.this$0.findViewCached(R.id.urlImage)).setImageDrawable(this.drawable);
    }
}
