/*
 * Shows the divider image of the my-codes fragment only while its app bar is fully collapsed. The
 * offset callback does nothing, so visibility changes only when the bar's reported state changes.
 */
package app.scan.listeners;

import android.view.View;
import android.widget.ImageView;

import com.google.android.material.appbar.AppBarLayout;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.main.MainMyCodesFragment;
import qrcode.reader.views.AppBarStateChangeListener;

public final class AppBarVisibilityListener2 extends AppBarStateChangeListener {
    public final MainMyCodesFragment myCodesFragment;

    public AppBarVisibilityListener2(MainMyCodesFragment mainMyCodesFragment) {
        this.myCodesFragment = mainMyCodesFragment;
    }

    @Override
    public void onAppBarOffsetChanged(AppBarLayout appBarLayout) {
    }

    @Override
    public void onStateChanged(AppBarLayout appBarLayout, AppBarStateChangeListener.State state) {
        View imageView = (ImageView) this.myCodesFragment.findCachedView(R.id.ivLine);
        // 0 is View.VISIBLE and 8 is View.GONE. The expanded state and any in-between state both
        // hide the line.
        imageView.setVisibility(state == AppBarStateChangeListener.State.COLLAPSED ? 0 : 8);
    }
}
