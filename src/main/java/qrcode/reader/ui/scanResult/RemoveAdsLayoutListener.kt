package qrcode.reader.ui.scanResult

import androidx.constraintlayout.widget.ConstraintLayout

import qrcode.reader.ui.main.PROActivity

// Opens the purchase screen when the remove-ads layout is clicked
class RemoveAdsLayoutListener(private val activity: BaseScanResultActivity) :
    (ConstraintLayout) -> Unit {

    /**
     * The clicked view is ignored.
     */
    override fun invoke(view: ConstraintLayout) {
        // Passes this screen's entry tag to PROActivity.
        PROActivity.start(activity, "removeAdsResult")
    }
}
