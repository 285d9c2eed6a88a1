/*
 * Applies a fetched link preview icon to the URL result screen, using the content and drawable
 * captured at construction. The card is revealed when there is a title, or a description together
 * with an icon URL. The icon view is then shown and given the drawable regardless of the card.
 */
package app.qrcode.scanresult;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import com.leocardz.link.preview.library.SourceContent;

import qrcode.reader.ui.scanResult.ScanQRCodeProUrlResultActivity;
import qrcode.reader.views.gradient.GradientConstraintLayout;

public final class UrlPreviewRunnable implements Runnable {
    public final ScanQRCodeProUrlResultActivity activity;
    public final SourceContent content;
    public final Drawable drawable;

    public UrlPreviewRunnable(ScanQRCodeProUrlResultActivity activity, SourceContent content, Drawable drawable) {
        this.activity = activity;
        this.content = content;
        this.drawable = drawable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The preview card shows when there is a title, or both a subtitle and an icon URL.
        CharSequence title = this.content.getTitle();
        // For example, a null title, description "News" and icon "/favicon.ico" reveal the card;
        // the same values with an empty description do not.
        if (title == null || title.length() == 0) {
            CharSequence subtitle = this.content.getDescription();
            if (subtitle != null && subtitle.length() != 0) {
                CharSequence iconUrl = this.content.getIcon();
                if (iconUrl != null && iconUrl.length() != 0) {
                    GradientConstraintLayout preview = (GradientConstraintLayout) this.activity.findCachedView(R.id.clUrlPreview);
                    preview.setVisibility(View.VISIBLE);
                }
            }
        } else {
            GradientConstraintLayout preview = (GradientConstraintLayout) this.activity.findCachedView(R.id.clUrlPreview);
            preview.setVisibility(View.VISIBLE);
        }
        // Unlike the image variant, this path touches no divider line, only the icon view.
        ImageView icon = (ImageView) this.activity.findCachedView(R.id.ivIcon);
        icon.setVisibility(View.VISIBLE);
        ((ImageView) this.activity.findCachedView(R.id.ivIcon)).setImageDrawable(this.drawable);
    }
}
