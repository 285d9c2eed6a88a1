/*
 * Applies a fetched link-preview icon to the URL result screen. The URL preview card is made
 * visible for a source with a title, or for one with a description and an icon URL. In any other
 * case the card keeps its current visibility. The icon view is then shown in every case and given
 * the drawable.
 */
package app.productdetail;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import com.leocardz.link.preview.library.SourceContent;

import qrcode.reader.ui.scanResultA.AScanQRCodeProUrlResultActivity;
import qrcode.reader.views.gradient.GradientConstraintLayout;

import kotlin.jvm.internal.Intrinsics;

public final class UrlIconPreviewRunnable implements Runnable {
    public final Drawable drawable;
    public final AScanQRCodeProUrlResultActivity activity;
    public final SourceContent source;

    public UrlIconPreviewRunnable(AScanQRCodeProUrlResultActivity activity, SourceContent source, Drawable drawable) {
        this.activity = activity;
        this.source = source;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        GradientConstraintLayout clUrlPreview;
        // The preview card is shown for a title, or else for a description together with an icon
        CharSequence title = this.source.getTitle();
        // Example: a null title, an empty description and any icon URL skip the card entirely, but
        // the icon view is still revealed.
        if (title == null || title.length() == 0) {
            CharSequence description = this.source.getDescription();
            if (!(description == null || description.length() == 0)) {
                CharSequence iconUrl = this.source.getIcon();
                // Only the icon URL string is checked, not the drawable passed in; whitespace
                // counts as non-empty text.
                if (!(iconUrl == null || iconUrl.length() == 0)) {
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
        // This runs after both branches, so the icon appears even when the card is still hidden; a
        // null drawable shows an empty icon view.
        ImageView ivIcon = (ImageView) this.activity.findCachedView(R.id.ivIcon);
        Intrinsics.checkNotNullExpressionValue(ivIcon, "ivIcon");
        ivIcon.setVisibility(View.VISIBLE);
        ((ImageView) this.activity.findCachedView(R.id.ivIcon)).setImageDrawable(this.drawable);
    }
}
