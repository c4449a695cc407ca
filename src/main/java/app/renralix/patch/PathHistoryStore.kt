/*
 * Keeps the shared path history database in a volatile field, along with a lock, a log tag and two
 * migration steps.
 */
package app.renralix.patch

import com.samsung.android.samsungpositioning.data.database.room.PathHistoryDatabase

/**
 * Holds the app-wide [PathHistoryDatabase] singleton.
 */
object PathHistoryStore {
    val logTag = "[SPOS]${PathHistoryStore::class.simpleName}"

    val lock = DatabaseLock()

    @Volatile
    var database: PathHistoryDatabase? = null

    val migration1To2 = DatabaseMigration(1, 2, 2)
    val migration2To3 = DatabaseMigration(2, 3, 3)
}
