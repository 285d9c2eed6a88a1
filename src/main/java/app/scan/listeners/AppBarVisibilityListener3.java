/*
 * Shows the divider image in the settings fragment only while its app bar is fully collapsed,
 * reacting to app bar state changes; offset changes are ignored.
 */
package app.scan.listeners;

import android.view.View;
import android.widget.ImageView;

import com.google.android.material.appbar.AppBarLayout;

import qrcode.barcode.qr.scanner.reader.scan.free.R;
import qrcode.reader.ui.main.MainSettingFragment;
import qrcode.reader.views.AppBarStateChangeListener;

public final class AppBarVisibilityListener3 extends AppBarStateChangeListener {
    public final MainSettingFragment fragment;

    public AppBarVisibilityListener3(MainSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStateChanged(AppBarLayout appBarLayout, State state) {
        // The view is looked up through the fragment's view cache on every state change, so the
        // fragment's layout must exist before the app bar reports a state.
        ImageView line = (ImageView) this.fragment.findViewCached(R.id.ivLine);
        line.setVisibility(state == State.COLLAPSED ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAppBarOffsetChanged(AppBarLayout appBarLayout) {
    }
}
