package functions

import io.reactivex.rxjava3.functions.BiConsumer
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.functions.Predicate

typealias Mapper = Function<Any, Any>
typealias BiMapper = BiFunction<Any, Any, Any>
typealias PairConsumer = BiConsumer<Any, Any>
typealias Condition = Predicate<Any>
