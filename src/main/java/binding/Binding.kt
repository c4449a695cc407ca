package binding

import android.content.Context
import javax.inject.Provider

/** A provider of one kind of object (the generated factories' type). */
typealias Factory<T> = Provider<T>

/** Provides the one context the component was created with. */
class ContextHolder(private val context: Context) : Provider<Context> {
    override fun get(): Context = context
}

/** Scopes a provider: the first get() builds the instance, later calls return it. Thread-safe. */
object DoubleCheck {
    fun <T> provide(delegate: Provider<T>): Provider<T> {
        val instance = lazy { delegate.get() }
        return Provider { instance.value }
    }
}
