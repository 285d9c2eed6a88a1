package app.scan.listeners;

import app.analytics.EventTracker;
import kotlin.collections.CollectionsKt;

import qrcode.reader.ui.main.MainActivity;
import qrcode.reader.ui.main.MainBaseFragment;
import qrcode.reader.ui.main.MainPagerAdapter;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

/**
 * Bottom-tab listener for the main activity.
 *
 * <ul>
 *   <li>{@link #onSelected} logs analytics for History (1) / MyCodes (2) tabs, resets the double-tap timer, and
 *       forwards to {@code MainActivity.refreshCurrentPage()}.</li>
 *   <li>{@link #onRepeat} refreshes the current tab's fragment when the tab is tapped twice within 500 ms.</li>
 * </ul>
 */
public final class MainTabSelectionListener implements OnTabItemSelectedListener {
    public final MainActivity activity;

    public MainTabSelectionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(int position, int oldPosition) {
        // Only positions 1 and 2 log an analytics event. Other positions, such as 0, still reset
        // the timer and refresh the page.
        if (position == 1) {
            EventTracker.logEvent("openHistory");
        } else if (position == 2) {
            EventTracker.logEvent("openMyCodes");
        }
        // Setting -1 makes the next onRepeat() call start a new double-tap window instead of comparing
        // against an older tap.
        activity.lastAdTime = -1L;
        activity.refreshCurrentPage();
    }

    @Override
    public void onRepeat(int position) {
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - activity.lastAdTime;
        // A second tap within 500 ms refreshes the tab's fragment. For example, taps at 1000 and
        // 1400 ms differ by 400. Storing -1 afterwards means a third quick tap starts a new pair
        // instead of refreshing again.
        if (activity.lastAdTime != -1 && diff < 500) {
            MainPagerAdapter pagerAdapter = activity.pagerAdapter;
            if (pagerAdapter != null) {
                MainBaseFragment fragment = CollectionsKt.getOrNull(pagerAdapter.fragments, position);
                if (fragment != null) {
                    fragment.refreshContent();
                }
            }
            currentTime = -1L;
        }
        activity.lastAdTime = currentTime;
    }
}
