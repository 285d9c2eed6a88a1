/*
 * Builds a bottom-anchored dialog with delete, export and move actions for history entries, and
 * keeps all three greyed out and disabled until a caller reports a selection. onCreateDialog reads
 * the move flag that newInstance stored in the arguments, inflates the layout, caches the row
 * views in nullable fields and wires each row to its callback property. updateButtonState later
 * reuses those cached views to switch all rows between their active colors and the grey tint
 * together. It has an effect only after onCreateDialog has run, because before that the view
 * fields are null and every ?. call is skipped.
 */
package qrcode.reader.ui.main

import android.app.Dialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment

import qrcode.barcode.qr.scanner.reader.scan.free.R

class DialogHistoryEditFragment : DialogFragment() {
    /**
     * The callbacks are read when a click happens, not when the listener is attached, so they may
     * be assigned before or after the dialog is created; a null callback makes the click do
     * nothing.
     */
    var onDeleteClick:(()->Unit)?=null
    var onExportClick:(()->Unit)?=null
    var onMoveClick:(()->Unit)?=null

    /**
     * Controls only whether the move row is shown; the row's enabled state still follows
     * updateButtonState even while it is hidden.
     */
    private var isShowMove = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws if no bundle was set. A bundle from newInstance(null) has no
        // such key, so getBoolean returns false and the move row is hidden.
        isShowMove = requireArguments().getBoolean("is_show_move")
        val dialog = activity?.let { Dialog(it, R.style.BottomDialog) }

        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.dialog_bottom_history_edit)
        dialog?.setCanceledOnTouchOutside(false)
        tvDelete = dialog?.findViewById(R.id.tvDelete)
        ivDelete = dialog?.findViewById(R.id.ivDelete)
        llDelete = dialog?.findViewById(R.id.llDelete)

        tvExport = dialog?.findViewById(R.id.tvExport)
        ivExport = dialog?.findViewById(R.id.ivExport)
        llExport = dialog?.findViewById(R.id.llExport)

        tvMove = dialog?.findViewById(R.id.tvMove)
        ivMove = dialog?.findViewById(R.id.ivMove)
        llMove = dialog?.findViewById(R.id.llMove)


        // Every row starts disabled and grey, the same state updateButtonState(0) produces, so no
        // callback can fire before a selection count arrives.
        llDelete?.isEnabled = false
        llDelete?.isClickable = false
        llExport?.isEnabled = false
        llExport?.isClickable = false
        llMove?.isEnabled = false
        llMove?.isClickable = false
        llMove?.isVisible = isShowMove

        ivDelete?.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.color_ffc8c9cd))
        tvDelete?.setTextColor(resources.getColor(R.color.color_ffc8c9cd))
        llDelete?.setOnClickListener {
            onDeleteClick?.invoke()
        }
        ivExport?.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.color_ffc8c9cd))
        tvExport?.setTextColor(resources.getColor(R.color.color_ffc8c9cd))
        llExport?.setOnClickListener {
           onExportClick?.invoke()
        }

        ivMove?.imageTintList = ColorStateList.valueOf(resources.getColor(R.color.color_ffc8c9cd))
        tvMove?.setTextColor(resources.getColor(R.color.color_ffc8c9cd))
        llMove?.setOnClickListener {
            onMoveClick?.invoke()
        }

        val window = dialog?.window!!
        val wl = window.attributes
        // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height spans the sheet across
        // the full width at the bottom and sizes it to its rows.
        wl.gravity = Gravity.BOTTOM
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT
        wl.windowAnimations = R.style.DialogBottomInStyle
        // Assigning flags replaces the window's whole flag set. NOT_TOUCH_MODAL passes touches
        // outside the dialog to the window behind, and setCanceledOnTouchOutside(false) keeps
        // those touches from dismissing it, so the screen underneath stays interactive while the
        // sheet is open.
        wl.flags =
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        window.attributes = wl
        return dialog!!
    }

    /**
     * Any count above zero enables all three rows and any other value disables them: 3 selected
     * gives active rows, 0 gives grey ones. Setting the tint to null lets each icon use its
     * drawable's own colors. Delete text takes a different color from the shared export and move
     * color.
     */
    fun updateButtonState(deleteCount: Int) {
        if (deleteCount > 0) {
            llDelete?.isEnabled = true
            llDelete?.isClickable = true
            ivDelete?.imageTintList = null
            tvDelete?.setTextColor(resources.getColor(R.color.color_ffff0606))
            llExport?.isEnabled = true
            llExport?.isClickable = true
            ivExport?.imageTintList = null
            tvExport?.setTextColor(resources.getColor(R.color.color_ff1d1f38))

            llMove?.isEnabled = true
            llMove?.isClickable = true
            ivMove?.imageTintList = null
            tvMove?.setTextColor(resources.getColor(R.color.color_ff1d1f38))
        } else {
            ivDelete?.imageTintList =
                ColorStateList.valueOf(resources.getColor(R.color.color_ffc8c9cd))
            tvDelete?.setTextColor(resources.getColor(R.color.color_ffc8c9cd))
            llDelete?.isEnabled = false
            llDelete?.isClickable = false
            ivExport?.imageTintList =
                ColorStateList.valueOf(resources.getColor(R.color.color_ffc8c9cd))
            tvExport?.setTextColor(resources.getColor(R.color.color_ffc8c9cd))
            llExport?.isEnabled = false
            llExport?.isClickable = false
            ivMove?.imageTintList =
                ColorStateList.valueOf(resources.getColor(R.color.color_ffc8c9cd))
            tvMove?.setTextColor(resources.getColor(R.color.color_ffc8c9cd))
            llMove?.isEnabled = false
            llMove?.isClickable = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * A null isShowMove leaves the key out of the bundle, and onCreateDialog then reads it as
         * false. A bundle is always attached here, so requireArguments does not throw for
         * instances made by this factory.
         */
        fun newInstance( isShowMove: Boolean?): DialogHistoryEditFragment {
            val fragment =
                DialogHistoryEditFragment()
            val args = Bundle()
            if (isShowMove != null) {
                args.putBoolean("is_show_move", isShowMove)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * These fields are assigned only in onCreateDialog from the dialog's content view and remain
     * null until then.
     */
    private var tvDelete: TextView? = null
    private var llDelete: LinearLayout? = null
    private var ivDelete: ImageView? = null
    private var tvExport: TextView? = null
    private var llExport: LinearLayout? = null
    private var ivExport: ImageView? = null
    private var tvMove: TextView? = null
    private var llMove: LinearLayout? = null
    private var ivMove: ImageView? = null

}
