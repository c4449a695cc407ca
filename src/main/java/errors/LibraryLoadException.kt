/*
 * A plain Exception subclass that carries only its message.
 */
package errors

class LibraryLoadException(message: String) : Exception(message)
