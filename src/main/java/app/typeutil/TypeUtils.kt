@file:JvmName("TypeUtils")

package app.typeutil

import android.view.View
import app.listener.DebouncedClickListener
import qrcode.barcode.qr.scanner.reader.scan.free.R

/**
 * The app's own view helpers.
 */

/**
 * Throttled click: a click that comes within [time] ms of the previous one on this view is dropped.
 * The gap is kept on the view under triggerDelayKey, where DebouncedClickListener reads it.
 */
fun <T : View> T.clickWithTrigger(time: Long = 600, block: (T) -> Unit) {
    setTag(R.id.triggerDelayKey, time)
    setOnClickListener(DebouncedClickListener<T>(this, block))
}

/** Shows the view when [visible], otherwise hides it and gives its space away (GONE). */
fun View.setVisibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** Shows the view when [visible], otherwise hides it but keeps its space (INVISIBLE). */
fun View.setVisibleOrInvisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}
