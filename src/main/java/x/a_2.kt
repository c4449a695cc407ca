package x

import androidx.core.util.Consumer

/**
 * A consumer of WorkManager's initialization errors (androidx.core.util.Consumer<Throwable>): `a` is `accept`.
 */
interface a_2 : Consumer<Throwable> {
    fun a(throwable: Any?)

    override fun accept(value: Throwable) = a(value)
}
