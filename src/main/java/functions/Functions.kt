/*
 * Gives RxJava's Function and BiConsumer short names, with Any for every type parameter.
 */
package functions

import io.reactivex.rxjava3.functions.BiConsumer
import io.reactivex.rxjava3.functions.Function

typealias Mapper = Function<Any, Any>
typealias PairConsumer = BiConsumer<Any, Any>
