package qrcode.reader.ui.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A centred spinner over the screen while work runs. A touch outside does not close it.
 */
class LoadingDialogHelper(private val context: Context) {

    /**
     * Built once per helper, on first access.
     */
    val loadingDialog: Dialog? by lazy {
        val dialog = Dialog(context)
        dialog.setContentView(ProgressBar(context))
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(false)
        dialog
    }

    fun showDialog() {
        // Showing a dialog that is already showing does nothing, nor does a closing screen.
        if ((context as? Activity)?.isFinishing == true) {
            return
        }
        if (loadingDialog?.isShowing == false) {
            loadingDialog?.show()
        }
    }

    fun dismissDialog() {
        // A null dialog compares as false and is left alone.
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }

    companion object {
        /**
         * The dialog opened through [show], for the callers that have no helper of their own. It is
         * closed and dropped when its screen is destroyed, so it keeps no destroyed activity alive.
         */
        private var current: LoadingDialogHelper? = null

        @JvmStatic
        fun show(context: Context) {
            current?.dismissDialog()
            current = LoadingDialogHelper(context).also { it.showDialog() }
            (context as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY && current?.context === context) dismiss()
            })
        }

        @JvmStatic
        fun dismiss() {
            current?.dismissDialog()
            current = null
        }
    }
}
