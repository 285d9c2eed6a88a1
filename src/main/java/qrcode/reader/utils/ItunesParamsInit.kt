/*
 * Writes a fixed pt string and a campaign-based ct string; a null campaign falls back to
 * market_share, the same as UtmParamsInit.
 */
package qrcode.reader.utils

import i.i.d.q.e

class ItunesParamsInit(private val task: DynamicLinkTaskInit) : (e) -> Unit {
    override fun invoke(itunesParams: e) {
        // provider token and campaign token
        itunesParams.a.putString("pt","APP_STORE_ID")
        itunesParams.a.putString("ct",task.campaign ?: "market_share")
    }
}
