package app.scan.listeners;

import app.analytics.EventTracker;
import kotlin.collections.CollectionsKt___CollectionsKt;

import qrcode.reader.ui.main.MainActivity;
import qrcode.reader.ui.main.MainBaseFragment;
import qrcode.reader.ui.main.MainPagerAdapter;
import t.a.a.e.a_2;

/**
 * Bottom-tab listener for the main activity.
 *
 * <ul>
 *   <li>{@link #a} logs analytics for History (1) / MyCodes (2) tabs, resets the double-tap timer, and
 *       forwards to {@code MainActivity.refreshCurrentPage()}.</li>
 *   <li>{@link #b} refreshes the current tab's fragment when the tab is tapped twice within 500 ms.</li>
 * </ul>
 */
public final class MainTabSelectionListener implements a_2 {
    public final MainActivity activity;

    public MainTabSelectionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int position, int oldPosition) {
        // Only positions 1 and 2 log an analytics event. Other positions, such as 0, still reset
        // the timer and refresh the page.
        if (position == 1) {
            EventTracker.logEvent$default(EventTracker.instance, "openHistory", null, null, null, null, 30);
        } else if (position == 2) {
            EventTracker.logEvent$default(EventTracker.instance, "openMyCodes", null, null, null, null, 30);
        }
        // Setting -1 makes the next b() call start a new double-tap window instead of comparing
        // against an older tap.
        activity.lastAdTime = -1L;
        activity.refreshCurrentPage();
    }

    @Override
    public void b(int position) {
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - activity.lastAdTime;
        // A second tap within 500 ms refreshes the tab's fragment. For example, taps at 1000 and
        // 1400 ms differ by 400. Storing -1 afterwards means a third quick tap starts a new pair
        // instead of refreshing again.
        if (activity.lastAdTime != -1 && diff < 500) {
            MainPagerAdapter pagerAdapter = activity.pagerAdapter;
            if (pagerAdapter != null) {
                MainBaseFragment fragment = CollectionsKt___CollectionsKt.z(pagerAdapter.fragments, position);
                if (fragment != null) {
                    fragment.refreshContent();
                }
            }
            currentTime = -1L;
        }
        activity.lastAdTime = currentTime;
    }
}
