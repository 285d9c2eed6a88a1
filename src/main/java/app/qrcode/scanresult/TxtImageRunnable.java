/*
 * Applies a fetched link preview image to the text result screen, using the preview content and
 * drawable captured at construction. It reveals the preview card only when the content qualifies.
 * It then shows the image view and divider line and sets the drawable in every case.
 */
package app.qrcode.scanresult;

import android.graphics.drawable.Drawable;
import android.view.View;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import com.leocardz.link.preview.library.SourceContent;

import qrcode.reader.ui.scanResult.ScanQRCodeTxtResultActivity;
import qrcode.reader.views.gradient.GradientConstraintLayout;
import qrcode.reader.views.gradient.GradientImageView;

public final class TxtImageRunnable implements Runnable {
    public final ScanQRCodeTxtResultActivity activity;
    public final SourceContent content;
    public final Drawable drawable;

    public TxtImageRunnable(ScanQRCodeTxtResultActivity activity, SourceContent content, Drawable drawable) {
        this.activity = activity;
        this.content = content;
        this.drawable = drawable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The preview card shows when there is a title, or both a subtitle and an image URL.
        CharSequence title = this.content.getTitle();
        // An empty title counts as missing, the same as null. For example, title "" with
        // description "Menu" and image "a.png" still shows the card through the inner branch.
        if (title == null || title.length() == 0) {
            CharSequence subtitle = this.content.getDescription();
            if (subtitle != null && subtitle.length() != 0) {
                CharSequence imageUrl = this.content.getImage();
                if (imageUrl != null && imageUrl.length() != 0) {
                    GradientConstraintLayout preview = (GradientConstraintLayout) this.activity.findCachedView(R.id.clUrlPreview);
                    preview.setVisibility(View.VISIBLE);
                }
            }
        } else {
            GradientConstraintLayout preview = (GradientConstraintLayout) this.activity.findCachedView(R.id.clUrlPreview);
            preview.setVisibility(View.VISIBLE);
        }
        // These steps run whether or not the card was revealed, so the image and line become
        // visible inside a card that may stay hidden.
        GradientImageView urlImage = (GradientImageView) this.activity.findCachedView(R.id.urlImage);
        urlImage.setVisibility(View.VISIBLE);
        View previewLine = this.activity.findCachedView(R.id.previewLine);
        previewLine.setVisibility(View.VISIBLE);
        ((GradientImageView) this.activity.findCachedView(R.id.urlImage)).setImageDrawable(this.drawable);
    }
}
