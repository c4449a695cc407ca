package repository

import io.reactivex.rxjava3.functions.Consumer

/** Hands what RxJava gives (kind 4: an error) to a Kotlin callback. */
class CallbackAdapter(private val callback: (Throwable) -> Unit, private val kind: Int) : Consumer<Throwable> {
    override fun accept(value: Throwable) = callback(value)
}
