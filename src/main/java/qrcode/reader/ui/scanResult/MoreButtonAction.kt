/*
 * Opens the more-options dialog for a text scan result and wires its copy, share and show-code
 * actions to the activity's scan data. The shared Ref holder is read each time a callback runs, so
 * a later change to its element still reaches the copy and share actions.
 */
package qrcode.reader.ui.scanResult

import android.widget.ImageView
import kotlin.jvm.internal.Ref
import qrcode.barcode.qr.scanner.reader.scan.free.R
import qrcode.reader.utils.DialogUtils
import qrcode.reader.utils.ShareUtils

/**
 * Implementing Function1<ImageView, Unit> lets an instance stand wherever an (ImageView) -> Unit
 * is expected; the ImageView argument itself is never read.
 */
class MoreButtonAction(
    private val activity: ScanQRCodeTxtResultActivity,
    private val shareContent: Ref.ObjectRef<String?>
) : Function1<ImageView, Unit> {
    override fun invoke(imageView: ImageView) {
        // A null share text becomes "" for the dialog, and share also uses orEmpty, but copy
        // passes the element as is, possibly null; show-code uses the activity's scanContent
        // rather than shareContent.
        DialogUtils.showScanResultMoreDialog(
            activity,
            shareContent.element ?: "",
            copyCallBack = {
                ShareUtils.copyText(
                    activity,
                    shareContent.element,
                    activity.source,
                    activity.typeName,
                    activity.scanFormat
                )
            },
            shareCallBack = {
                ShareUtils.shareText(
                    activity,
                    activity.getString(R.string.share),
                    shareContent.element.orEmpty(),
                    activity.source,
                    activity.typeName,
                    activity.scanFormat
                )
            },
            showCodeCallBack = {
                ShowCodeActivity.start(
                    activity,
                    activity.scanContent,
                    activity.scanFormat,
                    activity.source,
                    activity.typeName, true
                )
            }
        )
    }
}
