package disposables

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.disposables.DisposableHelper

typealias Handle = Disposable
typealias Handles = DisposableHelper
typealias HandleSet = CompositeDisposable

/** An empty set of disposables; [marker] is not read. */
fun HandleSet(marker: Int): CompositeDisposable = CompositeDisposable()
