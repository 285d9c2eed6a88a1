/*
 * Builds and shows the app's dialogs and bottom sheets, and each call creates a fresh dialog from
 * an inflated layout, so nothing is kept between calls. Most methods follow one path: inflate the
 * layout, set it as content, size the window to 82% of screen width with wrap-content height,
 * attach clickWithTrigger handlers, then show. In most action handlers the caller's callback runs
 * first and dismiss follows, so the callback runs while the dialog is still on screen. Bottom
 * sheets clear their container's background, and the history and scan-result sheets give their
 * rows a press highlight through applyTouchHighlight. The Wi-Fi dialog counts its dismissals in
 * LocalConfig through ShowCountDismissListener.
 */
package qrcode.reader.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import app.util2.DisplayUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.typeutil.clickWithTrigger
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.repository.local.LocalConfig
import qrcode.reader.views.gradient.GradientConstraintLayout
import qrcode.reader.views.gradient.GradientEditTextView
import qrcode.reader.views.gradient.GradientTextView

object DialogUtils {
    @JvmField
    val instance = this

    /**
     * Options sheet for one history item. Which rows show depends on the flags, and every nullable
     * flag is compared with == true, so null counts as false. Each action row runs its callback
     * and then dismisses, while Cancel only dismisses.
     */
    fun showHistoryItemMoreDialog(
        context: Context,
        title: String,
        showUpdate: Boolean,
        showRename: Boolean? = false,
        showMove: Boolean? = false,
        showExport: Boolean? = true,
        exportCallback: () -> Unit,
        deleteCallBack: (() -> Unit),
        updateCalBack: (() -> Unit),
        shareCalBack: (() -> Unit),
        renameCallBack: (() -> Unit)? = null,
        moveCallBack: (() -> Unit)? = null
    ) {
        val screenWidth = DisplayUtils.getScreenWidth(context)
        val dialog = BottomSheetDialog(context, R.style.DialogTheme)
        val layoutId = R.layout.dialog_history_item_more
        val view = LayoutInflater.from(context).inflate(layoutId, null)
        view.findViewById<TextView>(R.id.tvTitle).text = title
        // Update is only ever made visible here. When showUpdate is false, the layout's own
        // visibility for that row stays as it is.
        if (showUpdate) {
            view.findViewById<TextView>(R.id.tvUpdate).visibility = View.VISIBLE
        }
        // Rename takes the place of Share, because turning it on also removes the Share row.
        if (showRename == true) {
            view.findViewById<TextView>(R.id.tvRename).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvShare).visibility = View.GONE
        }
        if (showMove == true) {
            view.findViewById<TextView>(R.id.tvMove).visibility = View.VISIBLE
        }
        // Export is set in both branches, so false or null hides it instead of leaving the layout
        // default.
        if (showExport == true) {
            view.findViewById<TextView>(R.id.tvExport).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.tvExport).visibility = View.GONE
        }
        // Highlights are attached to all seven rows whether they are visible or not.
        applyTouchHighlight(context, view.findViewById<TextView>(R.id.tvCancel))
        applyTouchHighlight(context, view.findViewById<TextView>(R.id.tvUpdate))
        applyTouchHighlight(context, view.findViewById<TextView>(R.id.tvShare))
        applyTouchHighlight(context, view.findViewById<TextView>(R.id.tvExport))
        applyTouchHighlight(context, view.findViewById<TextView>(R.id.tvDelete))
        applyTouchHighlight(context, view.findViewById<TextView>(R.id.tvRename))
        applyTouchHighlight(context, view.findViewById<TextView>(R.id.tvMove))

        // renameCallBack and moveCallBack may be null. In that case the row still dismisses the
        // sheet.
        view.findViewById<TextView>(R.id.tvRename).clickWithTrigger {
            renameCallBack?.invoke()
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tvMove).clickWithTrigger {
            moveCallBack?.invoke()
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tvCancel).clickWithTrigger {
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tvUpdate).clickWithTrigger {
            updateCalBack()
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tvShare).clickWithTrigger {
            shareCalBack()
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tvExport).clickWithTrigger {
            exportCallback()
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tvDelete).clickWithTrigger {
            deleteCallBack()
            dialog.dismiss()
        }
        // Content is set after the handlers because the handlers are attached to the inflated view
        // itself and are not looked up through the dialog.
        dialog.setContentView(view)
        // BottomSheetDialog wraps the content in its design_bottom_sheet container during
        // setContentView, so this lookup works only after that call. Clearing the container's
        // background leaves only the layout's own background visible.
        dialog.window?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.setBackgroundResource(
            android.R.color.transparent
        )
        dialog.show()
    }

    /**
     * Centered hint with a single OK button. A null or empty message leaves the layout's text in
     * place. A message containing a double quote gets a bold span, and any other message is shown
     * as plain text.
     */
    fun showHintDialog(context: Context, message: String? = null) {
        val screenWidth = DisplayUtils.getScreenWidth(context)
        val dialog = Dialog(context, R.style.DialogTheme)
        val layoutId = R.layout.dialog_hint
        val view = LayoutInflater.from(context).inflate(layoutId, null)
        dialog.setContentView(view)

        message?.let {
            if (message.isEmpty()) {
            } else if (message.contains("\"")) {
                // The bold span runs from the first quote up to, but not including, the last one.
                // Example: for Open "Wi-Fi" now the quotes sit at 5 and 11, so [5, 11) bolds
                // "Wi-Fi with its opening quote but not the closing one. A message with a single
                // quote gives first == last and an empty span.
                val spannableString = SpannableString(message)
                val quote1Index = spannableString.indexOf("\"")
                val quote2Index = spannableString.lastIndexOf("\"")
                spannableString.setSpan(
                    TextAppearanceSpan(context, R.style.TextStyleSfProTextBold),
                    quote1Index,
                    quote2Index,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // dialog.findViewById searches the content view, so this depends on setContentView
                // having run above.
                dialog.findViewById<TextView>(R.id.tvHint).text = spannableString
            } else {
                dialog.findViewById<TextView>(R.id.tvHint).text = message
            }
        }
        val window = dialog.window
        val lp = window?.attributes
        // The window width is 82% of the screen, truncated. For example, a 1080 px screen gives
        // 885 px. The attributes are written back to the window so the new size takes effect.
        lp?.width = (screenWidth * 0.82).toInt()
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = lp

        dialog.findViewById<GradientTextView>(R.id.tvOk).clickWithTrigger {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Gives a row a light press color while a finger is down. The listener returns false, so the
     * event still reaches the view's own click handling and clickWithTrigger handlers still fire.
     */
    fun applyTouchHighlight(context: Context, textView: TextView) {
        textView.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // The color goes on at touch down and is reset to white at touch up or cancel.
                    // Any background set earlier is replaced.
                    textView.setBackgroundColor(context.resources.getColor(R.color.color_fff5f5fa))
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    textView.setBackgroundColor(context.resources.getColor(R.color.colorWhite))
                }
            }
            false
        }
    }

    /**
     * Notice with only an OK button, which dismisses it. No callback is involved.
     */
    fun showNoAppDialog(context: Context) {
        val screenWidth = DisplayUtils.getScreenWidth(context)
        val dialog = Dialog(context, R.style.DialogTheme)
        val layoutId = R.layout.dialog_no_app
        val view = LayoutInflater.from(context).inflate(layoutId, null)
        dialog.setContentView(view)

        val window = dialog.window
        val lp = window?.attributes
        lp?.width = (screenWidth * 0.82).toInt()
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = lp

        dialog.findViewById<GradientTextView>(R.id.tvOk).clickWithTrigger {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Explains the camera permission. Close dismisses without calling back, and the request button
     * runs requestPermissionCallback and then dismisses.
     */
    fun showCameraPermissionDialog(context: Context, requestPermissionCallback: () -> Unit) {
        val screenWidth = DisplayUtils.getScreenWidth(context)
        val dialog = Dialog(context, R.style.DialogTheme)
        val layoutId = R.layout.dialog_camera_permission
        val view = LayoutInflater.from(context).inflate(layoutId, null)
        dialog.setContentView(view)
        val window = dialog.window
        val lp = window?.attributes
        lp?.width = (screenWidth * 0.82).toInt()
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
        // Touches outside the window no longer close it. The back key is not affected by this
        // call.
        dialog.setCanceledOnTouchOutside(false)

        dialog.findViewById<ImageView>(R.id.ivClose).clickWithTrigger {
            dialog.dismiss()
        }
        dialog.findViewById<GradientTextView>(R.id.tvRequestPermission).clickWithTrigger {
            requestPermissionCallback()
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Confirmation before deleting, and callback runs only from the Delete button. With isFolder
     * true, the title and description switch to the folder texts; otherwise the layout's texts
     * stay.
     */
    fun showConfirmDeleteDialog(context: Activity, isFolder: Boolean? = false, callback: () -> Unit) {
        val screenWidth = DisplayUtils.getScreenWidth(context)
        val dialog = Dialog(context, R.style.DialogTheme)
        val layoutId = R.layout.dialog_confirm_delete
        val view = LayoutInflater.from(context).inflate(layoutId, null)
        dialog.setContentView(view)
        val window = dialog.window
        val lp = window?.attributes
        lp?.width = (screenWidth * 0.82).toInt()
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
        if (isFolder == true) {
            dialog.findViewById<TextView>(R.id.tvDeleteTitle).text = context.getString(R.string.delete_item)
            dialog.findViewById<TextView>(R.id.tvRemoveContent).text =
                context.getString(R.string.delete_folder_dec)
        }

        dialog.findViewById<TextView>(R.id.tvCancel).clickWithTrigger {
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.tvDelete).clickWithTrigger {
            callback()
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Create-folder dialog that also serves as rename. A null or empty folderName keeps the
     * layout's create texts. Any other value switches the title, labels the button with the update
     * string and prefills the field.
     */
    fun showCreateFolderDialog(context: Activity, folderName: String?, callback: (folderName: String) -> Unit) {
        val screenWidth = DisplayUtils.getScreenWidth(context)
        val dialog = Dialog(context, R.style.DialogThemeShowSoftInput)
        val layoutId = R.layout.dialog_create_folder
        val view = LayoutInflater.from(context).inflate(layoutId, null)
        dialog.setContentView(view)

        val window = dialog.window
        val lp = window?.attributes
        lp?.width = (screenWidth * 0.82).toInt()
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = lp

        if (folderName.isNullOrEmpty()) {
        } else {
            dialog.findViewById<TextView>(R.id.tvFolderTitle).text = context.getString(R.string.rename_the_folder)
            dialog.findViewById<GradientTextView>(R.id.tvCreate).text = context.getString(R.string.update)
            dialog.findViewById<GradientEditTextView>(R.id.etFolderName).setText(folderName)
        }
        // Focuses the name field so typing can start at once.
        dialog.findViewById<GradientEditTextView>(R.id.etFolderName)?.requestFocus()

        dialog.findViewById<TextView>(R.id.tvCancel).clickWithTrigger {
            dialog.dismiss()
        }
        dialog.findViewById<GradientTextView>(R.id.tvCreate).clickWithTrigger {
            val editFolderName = dialog.findViewById<GradientEditTextView>(R.id.etFolderName)?.text.toString()
            // Empty input closes the dialog without calling back. Whitespace-only text is not
            // empty, so it is passed on as is.
            if (editFolderName.isNotEmpty()) {
                callback(editFolderName)
            }
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Points the user to system settings. Close only dismisses, the settings button runs
     * goSettingCallBack first, and outside touches are ignored as in showCameraPermissionDialog.
     */
    fun showCameraSettingDialog(context: Context, goSettingCallBack: (() -> Unit)) {
        val screenWidth = DisplayUtils.getScreenWidth(context)
        val dialog = Dialog(context, R.style.DialogTheme)
        val layoutId = R.layout.layout_go_setting_permission
        val view = LayoutInflater.from(context).inflate(layoutId, null)
        dialog.setContentView(view)
        val window = dialog.window
        val lp = window?.attributes
        lp?.width = (screenWidth * 0.82).toInt()
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
        dialog.setCanceledOnTouchOutside(false)

        dialog.findViewById<ImageView>(R.id.ivCloseSetPermission).clickWithTrigger {
            dialog.dismiss()
        }
        dialog.findViewById<GradientTextView>(R.id.tvOpenSetting).clickWithTrigger {
            goSettingCallBack()
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Asks the user to open Wi-Fi settings, with wifiName shown in bold inside the hint text.
     */
    fun showGoWifiSettingDialog(context: Context, wifiName: String?, goSettingCallBack: (() -> Unit)) {
        val screenWidth = DisplayUtils.getScreenWidth(context)
        val dialog = Dialog(context, R.style.DialogTheme)
        val layoutId = R.layout.dialog_go_wifi_setting
        val view = LayoutInflater.from(context).inflate(layoutId, null)
        dialog.setContentView(view)
        val window = dialog.window
        val lp = window?.attributes
        lp?.width = (screenWidth * 0.82).toInt()
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
        // A null wifiName is formatted as an empty string, and the bold step below is skipped for
        // null or empty names.
        val strWifiNameStyle = context.getString(R.string.connect_to_wifi_tips1, wifiName ?: "")
        val wifiNameStyle = SpannableString(strWifiNameStyle)
        if (wifiName.isNullOrEmpty()) {
        } else {
            // The span covers the first occurrence of the name in the formatted text. Since
            // substring(0, wifiStart).length equals wifiStart, the end is wifiStart +
            // wifiName.length. Example: a name of length 4 found at index 11 gives [11, 15).
            val wifiStart = strWifiNameStyle.indexOf(wifiName)
            wifiNameStyle.setSpan(
                TextAppearanceSpan(context, R.style.TextStyleSfProTextBold),
                wifiStart,
                strWifiNameStyle.substring(0, wifiStart).length + wifiName.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        dialog.findViewById<TextView>(R.id.tvTips1).text = wifiNameStyle

        dialog.setCanceledOnTouchOutside(false)
        // Every dismissal adds one to the stored show count, whether it comes from the close icon,
        // the settings button or the back key.
        dialog.setOnDismissListener(ShowCountDismissListener)

        dialog.findViewById<ImageView>(R.id.ivCloseWifiSetting).clickWithTrigger {
            dialog.dismiss()
        }

        dialog.findViewById<GradientTextView>(R.id.tvOpenSetting).clickWithTrigger {
            goSettingCallBack()
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Offers to remove ads. Close only dismisses, and the remove button runs removeAdsCallBack and
     * then dismisses.
     */
    fun showRemoveAdsDialog(context: Context, removeAdsCallBack: (() -> Unit)) {
        val screenWidth = DisplayUtils.getScreenWidth(context)
        val dialog = Dialog(context, R.style.DialogTheme)
        val layoutId = R.layout.dialog_remove_ads_tips
        val view = LayoutInflater.from(context).inflate(layoutId, null)
        dialog.setContentView(view)
        val window = dialog.window
        val lp = window?.attributes
        lp?.width = (screenWidth * 0.82).toInt()
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = lp

        dialog.findViewById<ImageView>(R.id.ivCloseDialog).clickWithTrigger {
            dialog.dismiss()
        }
        dialog.findViewById<GradientTextView>(R.id.tvRemoveAds).clickWithTrigger {
            removeAdsCallBack()
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Options sheet for a scan result with copy, share, show code and cancel rows. Each action
     * runs its callback before dismissing.
     */
    fun showScanResultMoreDialog(
        context: Context,
        title: String,
        copyCallBack: (() -> Unit),
        shareCallBack: (() -> Unit),
        showCodeCallBack: (() -> Unit)
    ) {
        val screenWidth = DisplayUtils.getScreenWidth(context)
        val dialog = BottomSheetDialog(context, R.style.DialogTheme)
        val layoutId = R.layout.dialog_scan_result_more
        val view = LayoutInflater.from(context).inflate(layoutId, null)
        view.findViewById<TextView>(R.id.tvTitle).text = title
        // Rows are looked up with ?.let here, so a row missing from the layout is skipped for
        // highlighting.
        view.findViewById<TextView>(R.id.tvCancel)?.let {
            applyTouchHighlight(context, it)
        }
        view.findViewById<TextView>(R.id.tvShare)?.let {
            applyTouchHighlight(context, it)
        }
        view.findViewById<TextView>(R.id.tvCopy)?.let {
            applyTouchHighlight(context, it)
        }
        view.findViewById<TextView>(R.id.tvShowCode)?.let {
            applyTouchHighlight(context, it)
        }
        // When the stored result view style is "B" in either case, the show-code row is set to
        // GONE through isVisible = false.
        if (LocalConfig.instance.resultViewStyle.equals("B", ignoreCase = true)) {
            view.findViewById<TextView>(R.id.tvShowCode)?.isVisible = false
        }


        view.findViewById<TextView>(R.id.tvCancel).clickWithTrigger {
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tvCopy).clickWithTrigger {
            copyCallBack()
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tvShare).clickWithTrigger {
            shareCallBack()
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tvShowCode).clickWithTrigger {
            showCodeCallBack()
            dialog.dismiss()
        }
        dialog.setContentView(view)
        dialog.window?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            ?.setBackgroundResource(
                android.R.color.transparent
            )
        dialog.show()
    }

    /**
     * Text input for a barcode value. Search passes the raw text to callback, even when it is
     * empty.
     */
    fun showSetBarcodeDialog(context: Activity, callback: ((txt: String) -> Unit), dismissCallback: () -> Unit) {
        val screenWidth = DisplayUtils.getScreenWidth(context)
        val dialog = Dialog(context, R.style.DialogTheme)
        val layoutId = R.layout.dialog_set_barcode
        val view = LayoutInflater.from(context).inflate(layoutId, null)
        dialog.setContentView(view)
        val window = dialog.window
        val lp = window?.attributes
        lp?.width = (screenWidth * 0.82).toInt()
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = lp

        dialog.findViewById<TextView>(R.id.tvCancel).clickWithTrigger {
            dialog.dismiss()
        }
        dialog.findViewById<GradientTextView>(R.id.tvSearch).clickWithTrigger {
            val txt = dialog.findViewById<GradientEditTextView>(R.id.etBarcode).text.toString()
            callback(txt)
            dialog.dismiss()
        }
        // dismissCallback runs on every dismissal: on Cancel, after callback on Search, and on any
        // other dismissal such as the back key.
        dialog.setOnDismissListener {
            dismissCallback()
        }
        dialog.show()
    }

    /**
     * Short-lived hint with no background dim that closes itself. No button is wired.
     */
    fun showSlidingHintDialog(context: Context) {
        val dialog = Dialog(context, R.style.DialogNoBackgroundDim)
        val layoutId = R.layout.dialog_sliding_hint
        val view = LayoutInflater.from(context).inflate(layoutId, null)
        dialog.setContentView(view)
        // After 2850 ms (2700 + 150) the hint fades and shrinks, and the dialog is dismissed when
        // that animation ends. As a result it disappears about 3000 ms after this call.
        dialog.findViewById<GradientConstraintLayout>(R.id.clSlide).postDelayed({
            val animationSet = AnimationSet(true)
            val alphaAnimation = AlphaAnimation(1f, 0f)
            // Scales from full size to 60% on both axes around the view's own center (pivot 0.5,
            // 0.5), while alpha goes from 1 to 0.
            val scaleAnimation = ScaleAnimation(1f, 0.6f, 1f, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

            animationSet.addAnimation(alphaAnimation)
            animationSet.addAnimation(scaleAnimation)

            // The duration set on the AnimationSet applies to both child animations.
            animationSet.duration = 150
            animationSet.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {

                }

                // Because dismissal happens only here, the dialog stays until the animation
                // finishes.
                override fun onAnimationEnd(animation: Animation?) {
                    dialog.dismiss()
                }

                override fun onAnimationRepeat(animation: Animation?) {

                }
            })
            dialog.findViewById<GradientConstraintLayout>(R.id.clSlide).startAnimation(animationSet)

        }, 2700 + 150)

        val screenWidth = DisplayUtils.getScreenWidth(context)
        val window = dialog.window
        val lp = window?.attributes
        lp?.width = (screenWidth * 0.55).toInt()
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // This assignment replaces any flags already in the attributes with only
        // FLAG_NOT_TOUCH_MODAL, which sends touches outside the window to the windows behind it.
        lp?.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        window?.attributes = lp

        dialog.show()
    }

    /**
     * Bottom sheet to add an image: take a photo, pick from the gallery, or cancel. Each choice runs
     * its callback and then dismisses.
     */
    fun showCameraOrPhotoDialog(context: Context, takePhotoCallBack: () -> Unit, chooseGalleryCallBack: () -> Unit) {
        val dialog = BottomSheetDialog(context, R.style.DialogTheme)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_camera_or_photo, null)
        // The handlers are the ShowCameraOrPhotoDialog4, 5 and 6 function objects, and each holds
        // this dialog. Handlers 5 and 6 run their callback before dismissing.
        view.findViewById<TextView>(R.id.tvCancel).clickWithTrigger(block = ShowCameraOrPhotoDialog4(dialog))
        view.findViewById<TextView>(R.id.tvTakePhoto).clickWithTrigger(block = ShowCameraOrPhotoDialog5(takePhotoCallBack, dialog))
        view.findViewById<TextView>(R.id.tvChooseGallery).clickWithTrigger(block = ShowCameraOrPhotoDialog6(chooseGalleryCallBack, dialog))
        dialog.setContentView(view)
        dialog.window?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.setBackgroundResource(
            android.R.color.transparent
        )
        dialog.show()
    }

    /**
     * A health certificate (EU "HC1:" or SMART Health Card "shc:") is no link: the hint says to
     * open it in a certificate app.
     */
    fun showCertificateHintDialog(context: Context) {
        // The certificate text goes through showHintDialog, so any double quotes in it get the
        // bold span described there.
        showHintDialog(context, context.getString(R.string.certificate_hint))
    }

}
