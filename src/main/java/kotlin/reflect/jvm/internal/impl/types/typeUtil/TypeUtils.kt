// The facade class goes to a JVM package outside kotlin.*: Robolectric loads kotlin.* classes outside its
// sandbox, where they cannot link against the sandbox's Android classes (LinkageError).
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:JvmName("TypeUtils")
@file:JvmPackageName("app.typeutil")

package kotlin.reflect.jvm.internal.impl.types.typeUtil

import android.view.View
import app.listener.DebouncedClickListener
import qrcode.barcode.qr.scanner.reader.scan.free.R

/**
 * The app's own view helpers (not kotlin-reflect, whose package name the file borrows).
 */

/**
 * Throttled click: a click that comes within [time] ms of the previous one on this view is dropped.
 * The gap is kept on the view under triggerDelayKey, where DebouncedClickListener reads it.
 */
fun <T : View> T.x(time: Long = 600, block: (T) -> Unit) {
    setTag(R.id.triggerDelayKey, time)
    setOnClickListener(DebouncedClickListener<T>(this, block))
}

/** Shows the view when [visible], otherwise hides it and gives its space away (GONE). */
fun View.x0(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** Shows the view when [visible], otherwise hides it but keeps its space (INVISIBLE). */
fun View.y0(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}
