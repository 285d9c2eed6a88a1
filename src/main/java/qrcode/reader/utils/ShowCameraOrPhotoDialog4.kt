/*
 * Click handler for the photo sheet's Cancel row, which only dismisses the dialog it holds.
 */
package qrcode.reader.utils

import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog

class ShowCameraOrPhotoDialog4(val dialog: BottomSheetDialog) : Function1<TextView, Unit> {
    override fun invoke(it: TextView) {
        dialog.dismiss()
    }
}
