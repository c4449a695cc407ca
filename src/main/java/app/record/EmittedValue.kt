package app.record

import io.reactivex.rxjava3.disposables.Disposable

/**
 * What ResultHandler kind 0 receives: the subscription of a path history query (doOnSubscribe).
 */
typealias EmittedValue = Disposable
