/*
 * Extends the standard app bar scrolling behavior so that each time the app bar moves, the
 * scrolling child's bottom padding is set to the app bar's top plus its total scroll range. The
 * first dependency seen is kept and used for all later calls. Padding and layout are touched only
 * when the value actually changes.
 */
package qrcode.reader.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

/*
 * Scrolling behavior that sets the child's bottom padding to the app bar's top plus its total scroll range.
 */
class FixScrollingBehavior : AppBarLayout.ScrollingViewBehavior {
    
    private var appBarLayout: AppBarLayout? = null
    
    constructor() : super()
    
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    
    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        if (appBarLayout == null) {
            // The cast assumes the dependency is an AppBarLayout. Only the first one seen is kept.
            appBarLayout = dependency as AppBarLayout
        }
        // Super positions the child first, and the padding is adjusted afterwards.
        val result = super.onDependentViewChanged(parent, child, dependency)
        val appBar = appBarLayout!!
        val totalScrollRange = appBar.totalScrollRange
        // Example: expanded, with top 0 and range 200, gives padding 200. Fully collapsed, with
        // top -200, gives 0.
        val appBarLayoutPosition = appBar.top + totalScrollRange
        // Skipping equal values avoids a layout request on every offset callback.
        val paddingFixed = child.paddingBottom != appBarLayoutPosition
        if (paddingFixed) {
            child.setPadding(child.paddingLeft, child.paddingTop, child.paddingRight, appBarLayoutPosition)
            child.requestLayout()
        }
        // Reports a change if super moved the child or if the padding was updated here.
        return paddingFixed || result
    }
}
