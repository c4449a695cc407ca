/*
 * Wraps Kotlin's lazy and Room's column lookups; getColumnIndex gives -1 for a missing column,
 * getColumnIndexOrThrow throws instead.
 */
package app.work.data

import android.database.Cursor

object LazyFactory {
    fun <T> lazyOf(initializer: () -> T): Lazy<T> = lazy(initializer)

    fun getColumnIndex(cursor: Cursor, name: String): Int = androidx.room.util.getColumnIndex(cursor, name)

    fun getColumnIndexOrThrow(cursor: Cursor, name: String): Int = androidx.room.util.getColumnIndexOrThrow(cursor, name)
}
