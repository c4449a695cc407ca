package logging

import kotlin.reflect.KClass

/**
 * The app's one logger. The other names below (and the one-letter members) are the same calls as
 * they were left in the callers.
 */
interface Logger {
    fun isDebug(): Boolean
    fun setTag(c: KClass<*>)
    fun error(str: String)
    fun debug(str: String)
    fun warn(str: String)
    fun info(str: String)

    fun assignLocationHelper(c: KClass<*>) = setTag(c)
    fun logClass(c: KClass<*>) = setTag(c)
    fun attach(c: KClass<*>) = setTag(c)
    fun f(str: String) = info(str)
    fun i(str: String) = info(str)
    fun trace(str: String) = info(str)
    fun d(str: String) = debug(str)
    fun c(str: String) = error(str)
}

typealias AndroidLogger = Logger
