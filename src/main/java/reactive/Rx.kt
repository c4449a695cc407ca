package reactive

import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.core.MaybeObserver
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.SingleObserver

typealias CompletionObserver = CompletableObserver
typealias ResultObserver = SingleObserver<Any>
typealias OptionalResultObserver = MaybeObserver<Any>
typealias ObservableStream = Observable<Any>
typealias Source = ObservableSource<Any>
typealias TaskScheduler = Scheduler
