package x

import androidx.core.util.Consumer

/**
 * androidx.core.util.Consumer<Throwable> under its shrunk name: `a` is `accept`.
 */
interface a_2 : Consumer<Throwable> {
    fun a(throwable: Any?)

    override fun accept(value: Throwable) = a(value)
}
