package app.productdetail;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.scanResultA.AScanQRCodeProUrlResultActivity;
import qrcode.reader.views.gradient.GradientConstraintLayout;

import r.w.b.Intrinsics;

/**
 * Applies a loaded icon drawable to the preview on the URL result screen.
 */
public final class UrlIconPreviewRunnable implements Runnable {
    public final Drawable drawable;
    public final AScanQRCodeProUrlResultActivity.PreviewCallback.IconTarget source;

    public UrlIconPreviewRunnable(AScanQRCodeProUrlResultActivity.PreviewCallback.IconTarget source, Drawable drawable) {
        this.source = source;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        GradientConstraintLayout clUrlPreview;
        // The preview card is shown for a title, or else for a description together with an icon
        CharSequence title = this.source.info.title;
        // The card is only ever shown here, never hidden. When the rule fails, it keeps whatever
        // visibility it already had.
        if (title == null || title.length() == 0) {
            CharSequence description = this.source.info.description;
            if (!(description == null || description.length() == 0)) {
                CharSequence iconUrl = this.source.info.iconUrl;
                if (!(iconUrl == null || iconUrl.length() == 0)) {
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
        // The icon is made visible and given the drawable even when the card stays hidden.
        ImageView ivIcon = (ImageView) this.source.parent.activity.findViewCached(R.id.ivIcon);
        Intrinsics.d(ivIcon, "ivIcon");
        // 0 is View.VISIBLE.
        ivIcon.setVisibility(0);
        ((ImageView) this.source.parent.activity.findViewCached(R.id.ivIcon)).setImageDrawable(this.drawable);
    }
}
