/*
 * Click listener that runs the callback only when the delay has passed since the last click. The
 * delay is 600 ms unless a tag sets it, and both values are kept as tags on view.
 */
package app.listener

import android.view.View

import qrcode.barcode.qr.scanner.reader.scan.free.R

class DebouncedClickListener<T : View>(val view: View, val callback: T.() -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        val now = System.currentTimeMillis()
        val lastTriggerTime = if (view.getTag(R.id.triggerLastTimeKey) == null) 0L else {
            view.getTag(R.id.triggerLastTimeKey) as Long
        }
        val delay = if (view.getTag(R.id.triggerDelayKey) == null) 600L else {
            view.getTag(R.id.triggerDelayKey) as Long
        }
        val diff = now - lastTriggerTime
        val isValid = diff >= delay
        // The time is stored before the check, so rejected taps also restart the wait: with 600
        // ms, taps at 0, 500 and 1000 ms run only the first.
        view.setTag(R.id.triggerLastTimeKey, now)
        if (isValid) {
            @Suppress("UNCHECKED_CAST")
            callback(v as T)
        }
    }
}
