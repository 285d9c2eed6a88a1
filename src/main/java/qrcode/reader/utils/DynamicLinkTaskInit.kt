/*
 * Carries a base Uri and nullable source and campaign strings, which UtmParamsInit and
 * ItunesParamsInit read.
 */
package qrcode.reader.utils

import android.net.Uri

import i.i.d.q.b

class DynamicLinkTaskInit( val baseUri : Uri,  val source: String?,  val campaign: String?) : (b) -> Unit {
    override fun invoke(builder: b) {
        throw NullPointerException()
    }
}
