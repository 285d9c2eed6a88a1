/*
 * Recomputes the state of tvCreate on CreateQRCodeSpotifyActivity after each edit of the watched
 * field, also reading etArtist at that moment.
 */
package app.create.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.create.CreateQRCodeSpotifyActivity;
import qrcode.reader.views.gradient.GradientEditTextView;

/**
 * Enables tvCreate, colored color_ff2f2dff, only when the edited text is non-empty after
 * trim and etArtist also has text; otherwise it is color_ffc8c9cd and disabled.
 */
public final class SpotifyArtistWatcher implements TextWatcher {

    public final CreateQRCodeSpotifyActivity activity;

    public SpotifyArtistWatcher(CreateQRCodeSpotifyActivity activity) {
        this.activity = activity;
    }

    /**
     * Unused; TextWatcher requires it, and only afterTextChanged does any work.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // A null Editable becomes the text null through String.valueOf and so passes this test.
        if (!StringsKt.trim((CharSequence) String.valueOf(s)).toString().isEmpty()) {
            // etArtist is tested by raw length only, not through trim.
            GradientEditTextView etArtist = (GradientEditTextView)activity.findCachedView(R.id.etArtist);
            // Throws NullPointerException if the activity has no etArtist view.
            Intrinsics.checkNotNullExpressionValue(etArtist, "etArtist");
            Editable artistText = etArtist.getText();
            // For example, edited text Blue with etArtist holding one space enables the button;
            // edited text of only spaces disables it whatever etArtist holds.
            if (artistText != null && artistText.length() > 0) {
                ((TextView)activity.findCachedView(R.id.tvCreate)).setTextColor(activity.getResources().getColor(R.color.color_ff2f2dff));
                TextView tvCreate = (TextView)activity.findCachedView(R.id.tvCreate);
                Intrinsics.checkNotNullExpressionValue(tvCreate, "tvCreate");
                tvCreate.setEnabled(true);
                // Returning skips the shared disable block below, which handles every failing
                // case: empty trimmed text, or null or empty etArtist.
                return;
            }
        }
        ((TextView)activity.findCachedView(R.id.tvCreate)).setTextColor(activity.getResources().getColor(R.color.color_ffc8c9cd));
        TextView tvCreate2 = (TextView)activity.findCachedView(R.id.tvCreate);
        Intrinsics.checkNotNullExpressionValue(tvCreate2, "tvCreate");
        tvCreate2.setEnabled(false);
    }
}
