package completable

import io.reactivex.rxjava3.core.CompletableSource

/** RxJava's onErrorComplete operator as its observer reads it: the source and the error predicate. */
class OnErrorComplete(val source: CompletableSource, val predicate: Any?)
