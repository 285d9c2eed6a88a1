/*
 * Process-wide event bus: post pushes any object into one shared PublishSubject, and observe
 * returns only events of the asked class. Subscribers get only events posted after they subscribe.
 */
package qrcode.reader.utils

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxEventBus private constructor() {
    companion object {
        val instance by lazy {
            RxEventBus()
        }
    }

    private val busSubject by lazy {
        PublishSubject.create<Any>()
    }

    fun <T> observe(eventClass: Class<T>): Observable<T> {
        return busSubject.ofType(eventClass)
    }

    fun post(event: Any) {
        busSubject.onNext(event)
    }

}
