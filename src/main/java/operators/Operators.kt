package operators

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.internal.operators.observable.ObservableMap

/** RxJava's map operator over a source (the int is the shrinker's constructor marker). */
fun MappedObservable(source: ObservableSource<Any>, mapper: Function<Any, Any>, marker: Int): Observable<Any> =
    ObservableMap(source, mapper)
