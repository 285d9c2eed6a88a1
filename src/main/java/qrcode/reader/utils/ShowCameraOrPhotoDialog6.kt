/*
 * Choose-gallery click handler for the bottom sheet. It runs the stored callback, then dismisses
 * the held dialog, and it ignores the clicked TextView.
 */
package qrcode.reader.utils

import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog

class ShowCameraOrPhotoDialog6(val chooseGalleryCallBack: () -> Unit, val dialog: BottomSheetDialog) :
        Function1<TextView, Unit> {
    override fun invoke(it: TextView) {
        chooseGalleryCallBack()
        dialog.dismiss()
    }
}
