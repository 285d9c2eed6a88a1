/*
 * Writes three UTM strings: a null source becomes market, a null campaign becomes market_share,
 * and the medium is always a_share.
 */
package qrcode.reader.utils

import i.i.d.q.c_2

class UtmParamsInit(private val task : DynamicLinkTaskInit) : (c_2) -> Unit {
    override fun invoke(u: c_2) {
        u.a.putString("utm_source",task.source ?: "market")
        u.a.putString("utm_medium","a_share")
        u.a.putString("utm_campaign",task.campaign ?: "market_share")

    }
}
