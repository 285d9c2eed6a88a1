// Stand-in for pager-bottom-tab-strip (me.majiajie, not served by a registry): the tab item base
// class, only the members MainActivity's OnlyIconItemView needs.
package me.majiajie.pagerbottomtabstrip.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseTabItem extends FrameLayout {

    public BaseTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the item as the selected tab or not. */
    public abstract void setChecked(boolean checked);
}
