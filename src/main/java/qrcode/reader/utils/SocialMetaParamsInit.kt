/*
 * Stores two fixed strings under keys st and sd in the argument's a field, using no outside input.
 */
package qrcode.reader.utils

import i.i.d.q.g_2

object SocialMetaParamsInit : (g_2) -> Unit {
    override fun invoke(socialMetaParams: g_2) {
        // social title and description
        socialMetaParams.a.putString("st","Share AmongChat app")
        socialMetaParams.a.putString("sd","This link works whether the app is installed or not!")
    }
}
