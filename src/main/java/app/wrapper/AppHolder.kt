/*
 * Keeps a read-only WalkieApplication reference; the companion object is empty.
 */
package app.wrapper

import qrcode.reader.base.WalkieApplication

class AppHolder(val application: WalkieApplication) {
    companion object
}
