package reactive

import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * A last-value subject: it holds the latest state and replays it to each new observer.
 */
class StateSubject<T : Any>(initial: T) {
    val subject: BehaviorSubject<T> = BehaviorSubject.createDefault(initial)

    val value: T get() = subject.value!!

    fun onNext(value: T) = subject.onNext(value)
}
