/*
 * Shows the ivLine divider image in the history fragment only while the app bar is collapsed. It
 * hides the image in every other state reported by the AppBarStateChangeListener base class, and
 * offset changes are ignored.
 */
package app.scan.listeners;

import android.widget.ImageView;

import com.google.android.material.appbar.AppBarLayout;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.main.MainHistoryFragment;
import qrcode.reader.views.AppBarStateChangeListener;

public final class AppBarVisibilityListener extends AppBarStateChangeListener {
    public final MainHistoryFragment historyFragment;

    public AppBarVisibilityListener(MainHistoryFragment mainHistoryFragment) {
        this.historyFragment = mainHistoryFragment;
    }

    @Override
    public final void onStateChanged(AppBarLayout appBarLayout, AppBarStateChangeListener.State state) {
        int visibility;
        ImageView imageView = (ImageView) this.historyFragment.findCachedView(R.id.ivLine);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(imageView, "ivLine");
        // 0 is View.VISIBLE and 8 is View.GONE, so in any non-collapsed state the line takes no
        // layout space.
        if (state == AppBarStateChangeListener.State.COLLAPSED) {
            visibility = 0;
        } else {
            visibility = 8;
        }
        imageView.setVisibility(visibility);
    }

    @Override
    public final void onAppBarOffsetChanged(AppBarLayout appBarLayout) {
    }
}
