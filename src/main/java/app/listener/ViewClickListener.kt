/*
 * Forwards every click to the callback, casting the clicked view to T.
 */
package app.listener

import android.view.View

class ViewClickListener<T : View>(val callback: (T) -> Unit) :
        View.OnClickListener {
    override fun onClick(v: View?) {
        @Suppress("UNCHECKED_CAST")
        callback(v as T)
    }
}
