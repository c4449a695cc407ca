/*
 * Keeps the shared policy database in a volatile field, along with a lock, a log tag and one
 * migration step.
 */
package app.renralix.patch

import com.samsung.android.samsungpositioning.data.database.room.PolicyDatabase

/**
 * Process-wide singleton for [PolicyDatabase].
 */
object PolicyDbHolder {
    @Volatile
    var database: PolicyDatabase? = null

    val lock = DatabaseLock()
    val logTag = "[SPOS]${PolicyDbHolder::class.simpleName}"

    val migration = DatabaseMigration(1, 2, 4)
}
