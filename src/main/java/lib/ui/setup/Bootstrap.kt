package lib.ui.setup

import android.app.Activity
import app.util2.DisplayUtils

/**
 * The per-screen set-up each activity runs right after super.onCreate: BaseActivity lays the content
 * under a transparent status bar; this switches the status bar to dark icons, so they stay readable
 * over the screens' light title bars.
 */
object Bootstrap {
    @JvmStatic
    fun init(activity: Activity) {
        DisplayUtils.setTranslucentStatusBar(activity, true)
    }
}
