/*
 * Stores one parsed, fixed Uri under key "ifl" in the argument's a field through putParcelable.
 */
package qrcode.reader.utils

import android.net.Uri

import i.i.d.q.d

object IosParamsInit : (d) -> Unit {
    override fun invoke(iosParams: d) {
        // iOS fallback link
        iosParams.a.putParcelable("ifl", Uri.parse("https://apps.apple.com/app/idAPP_STORE_ID"))
    }

}
