/*
 * Delivers each setValue once. Every observer is wrapped, so only the first one to clear the
 * pending flag runs, and later observers see nothing.
 */
package qrcode.reader.ui.utils

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, Observer { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })

    }

    @MainThread
    override fun setValue(t: T?) {
        // The flag is set before super.setValue because that call dispatches to the wrapped
        // observers at once.
        pending.set(true)
        super.setValue(t)
    }
}
