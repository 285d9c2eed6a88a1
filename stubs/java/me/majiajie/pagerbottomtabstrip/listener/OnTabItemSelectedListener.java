// Stand-in for pager-bottom-tab-strip (me.majiajie, not served by a registry): the tab selection
// listener as MainTabSelectionListener implements it.
package me.majiajie.pagerbottomtabstrip.listener;

public interface OnTabItemSelectedListener {

    /** A different tab became selected. */
    void onSelected(int index, int old);

    /** The selected tab was tapped again. */
    void onRepeat(int index);
}
