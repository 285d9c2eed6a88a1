/*
 * Dismiss listener that adds one to the "showNum" count saved in LocalConfig each time an attached
 * dialog closes.
 */
package qrcode.reader.utils

import android.content.DialogInterface
import qrcode.reader.repository.local.LocalConfig

object ShowCountDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        with(LocalConfig.instance) {
            saveInt("showNum", showNum.plus(1))
        }
    }

}
