/*
 * Short names for RxJava 3 observer types, with the single and maybe observers fixed to the value
 * type Any.
 */
package reactive

import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.core.MaybeObserver
import io.reactivex.rxjava3.core.SingleObserver

typealias CompletionObserver = CompletableObserver
typealias ResultObserver = SingleObserver<Any>
typealias OptionalResultObserver = MaybeObserver<Any>
