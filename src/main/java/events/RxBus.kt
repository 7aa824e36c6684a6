package events

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** App-wide event bus: subscribers see only the events sent after they subscribe. */
class RxBus {
    private val bus = PublishSubject.create<Any>()

    /**
     * An event sent while nobody is subscribed is dropped, not queued.
     */
    fun send(event: Any) = bus.onNext(event)

    fun toObservable(): Observable<Any> = bus
}
