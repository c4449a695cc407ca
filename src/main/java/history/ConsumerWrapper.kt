package history

import io.reactivex.rxjava3.functions.Consumer

/**
 * An RxJava [Consumer] running [block]; [kind] was the shrunk build's number of the merged wrapper.
 */
class ConsumerWrapper(private val block: (Any?) -> Any?, kind: Int) : Consumer<Any> {
    override fun accept(t: Any) {
        block(t)
    }
}
