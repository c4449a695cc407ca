/*
 * Names a Kotlin function type that takes no arguments and returns T.
 */
package function

typealias Supplier<T> = () -> T
