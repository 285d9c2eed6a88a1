package app.vast.ad;

import android.view.View;

/**
 * Forwards clicks on a view to the {@link VastView}.
 */
public final class ViewClickListener implements View.OnClickListener {

    public final VastView vastView;

    public ViewClickListener(VastView vastView) {
        this.vastView = vastView;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is ignored, so every click goes to the same VastView.
        vastView.handleClick();
    }
}
