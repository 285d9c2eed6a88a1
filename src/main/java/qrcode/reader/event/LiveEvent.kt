/*
 * Delivers each set value to each observer at most once. Every observer is wrapped in an
 * EventObserver with a pending flag. setValue raises the flag on every registered wrapper, and a
 * wrapper forwards a change only while its flag is up, then lowers it. The wrappers are kept in a
 * list so that removal can find them from the caller's observer.
 */
package qrcode.reader.event

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

/**
 * A LiveData for one-off events: each value set reaches each observer once, and an observer that
 * subscribes later does not get the values set before it.
 */
class LiveEvent<T> : MediatorLiveData<T>() {

    private val wrappers = mutableListOf<EventObserver<in T>>()

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Registering the same observer again is ignored, so it is never called twice for one
        // value.
        if (wrappers.any { it.observer === observer }) return
        // A new wrapper starts unflagged, so the current value that LiveData replays on
        // subscription is dropped.
        val wrapper = EventObserver(observer)
        wrappers.add(wrapper)
        super.observe(owner, wrapper)
    }

    @MainThread
    override fun observeForever(observer: Observer<in T>) {
        if (wrappers.any { it.observer === observer }) return
        val wrapper = EventObserver(observer)
        wrappers.add(wrapper)
        super.observeForever(wrapper)
    }

    @MainThread
    override fun removeObserver(observer: Observer<in T>) {
        // Accepts either the wrapper, which LiveData's own removal passes, or the caller's
        // original observer.
        val wrapper = wrappers.firstOrNull { it === observer || it.observer === observer } ?: return
        wrappers.remove(wrapper)
        super.removeObserver(wrapper)
    }

    @MainThread
    override fun setValue(t: T?) {
        // The flags are raised before dispatch, so every wrapper registered at this moment gets
        // this value once.
        wrappers.forEach { it.pending = true }
        super.setValue(t)
    }

    private class EventObserver<T>(val observer: Observer<T>) : Observer<T> {
        var pending = false

        override fun onChanged(t: T) {
            if (pending) {
                pending = false
                observer.onChanged(t)
            }
        }
    }
}
