/*
 * Keeps one lite Room database per process, built lazily under sharedLock with the registered
 * migration.
 */
package app.renralix.patch

import com.samsung.android.samsungpositioning.data.database.room.LiteDatabase
import android.content.Context
import androidx.room.Room

@JvmField val BASE_DEFAULT_POLICY: DbMigration = DbMigration(1, 2, 1)

private const val CONCURRENCY_LIMIT: Int = 28
val sharedLock: SharedLock = SharedLock(
    concurrency = CONCURRENCY_LIMIT
)

object DbHolder {
    // Volatile so a database stored inside the lock is seen by threads that take the unlocked fast
    // path.
    @Volatile
    var database: LiteDatabase? = null
    val LOG_TAG: String = "[SPOS]" + DbHolder::class.simpleName
    val logTag: String get() = LOG_TAG

    /**
     * The lite database of this process (file "spos_lite_db"), built on first use.
     */
    @JvmStatic
    fun getInstance(context: Context): LiteDatabase = database ?: synchronized(sharedLock) {
        // The second check under the lock keeps racing callers from building two instances.
        database ?: Room.databaseBuilder(context.applicationContext, LiteDatabase::class.java, "spos_lite_db")
            .addMigrations(BASE_DEFAULT_POLICY)
            .build()
            .also { database = it }
    }
}
