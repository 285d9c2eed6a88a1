package qrcode.reader.ui.utils

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lxj.xpopup.enums.PopupStatus
import com.lxj.xpopup.enums.PopupType
import j.q.c.c.c_2
import j.q.c.c.d
import j.q.c.c.i_2
import j.q.c.d.b
import j.q.c.g.a_2

class LoadingDialogHelper(private val context: Context) {

    /**
     * Built once per helper, on first access.
     */
    val loadingDialog: b? by lazy {
        val info = i_2()
        info.b = false
        val popupType = PopupType.Center
        val dialog = b(context)
        dialog.p = null
        dialog.b_3 = info
        dialog
    }

    fun showDialog() {
        // Showing a dialog that is not dismissed does nothing.
        if (loadingDialog?.f == PopupStatus.Dismiss) {
            loadingDialog?.let {
                // Attaching only when there is no parent keeps the dialog from being added twice.
                if (it.parent == null) {
                    // Attach the dialog to the hosting activity's decor view
                    val activity = it.context as Activity
                    it.b_3.e = activity.window.decorView as ViewGroup
                    val callback = c_2(it)
                    val previousValue = j.q.c.g.b.a
                    // 0x200 and 512 are the same flag bit, and it is cleared only when set.
                    if ((activity.window.attributes.flags and 0x200) != 0) {
                        activity.window.clearFlags(512)
                    }
                    val content = activity.findViewById<FrameLayout>(android.R.id.content)
                    j.q.c.g.b.a = j.q.c.g.b.a(activity)
                    j.q.c.g.b.b.put(it, callback)
                    val layoutListener = a_2(activity)
                    content.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
                    // Queued on the decor view rather than run inline.
                    it.b_3.e.post(d(it))
                }
            }
        }
    }

    fun dismissDialog() {
        // A null dialog compares as false and is left alone.
        if (loadingDialog?.let { it.f != PopupStatus.Dismiss } == true) {
            loadingDialog?.c()
        }
    }
}
