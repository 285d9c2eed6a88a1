/*
 * A do-nothing callback for a_2 that leaves its argument unchanged.
 */
package qrcode.reader.utils

import i.i.d.q.a_2

object EmptySocialInit : (a_2) -> Unit {
    override fun invoke(b: a_2) {

    }
}
