package history

import io.reactivex.rxjava3.functions.Consumer

/**
 * An RxJava [Consumer] running [block]; [kind] names the caller's wrapper and is not read.
 */
class ConsumerWrapper(private val block: (Any?) -> Any?, kind: Int) : Consumer<Any> {
    override fun accept(t: Any) {
        block(t)
    }
}
