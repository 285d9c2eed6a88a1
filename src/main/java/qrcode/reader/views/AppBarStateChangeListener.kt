/*
 * Turns the vertical offset that AppBarLayout reports into one of three states.
 * onAppBarOffsetChanged runs on every offset callback, but onStateChanged runs only when the new
 * state differs from the last one stored. The stored state starts as IDLE, so a first offset that
 * falls partway through the scroll range reports no change.
 */
package qrcode.reader.views

import com.google.android.material.appbar.AppBarLayout

/*
 * Reports when the app bar becomes expanded, collapsed or partly scrolled.
 */
abstract class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {
    
    enum class State {
        EXPANDED, COLLAPSED, IDLE
    }
    private var state = State.IDLE
    
    override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
        onAppBarOffsetChanged(appBarLayout)
        
    	// An offset of 0 means fully expanded. An absolute offset at or past totalScrollRange
    	// means collapsed, for example -300 with a range of 300. Anything between counts as IDLE.
    	state = if (i == 0) {
            if (state != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED)
            }
            State.EXPANDED
        } else if (Math.abs(i) >= appBarLayout.totalScrollRange) {
            if (state != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED)
            }
            State.COLLAPSED
        } else {
            if (state != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE)
            }
            State.IDLE
        }
    }
    
    abstract fun onStateChanged(appBarLayout: AppBarLayout?, state: State)
    abstract fun onAppBarOffsetChanged(appBarLayout: AppBarLayout?)
}
