/*
 * Take-photo click handler for the bottom sheet. It runs the stored callback first and then
 * dismisses the dialog it holds.
 */
package qrcode.reader.utils

import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog

class ShowCameraOrPhotoDialog5(val takePhotoCallBack: () -> Unit, val dialog: BottomSheetDialog) :
        Function1<TextView, Unit> {
    override fun invoke(it: TextView) {
        takePhotoCallBack()
        dialog.dismiss()
    }
}
