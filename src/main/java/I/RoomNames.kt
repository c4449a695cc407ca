package I

import android.content.Context
import android.database.Cursor
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomSQLiteQuery
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

// androidx.room 2.6.1 types under the names the hand-written databases and DAOs use.
typealias RoomDatabase = androidx.room.RoomDatabase
typealias e_2 = DatabaseConfiguration
typealias n_2 = InvalidationTracker

/**
 * RoomSQLiteQuery.acquire as the DAOs call it: argument count first, then the SQL.
 */
object RoomSqlQuery {
    fun acquire(argumentCount: Int, query: String): RoomSQLiteQuery = RoomSQLiteQuery.acquire(query, argumentCount)
}

/**
 * The databases' base class: RoomDatabase with the members under the names its subclasses use
 * (e = createInvalidationTracker, f = createOpenHelper, j = getRequiredTypeConverters,
 * b = assertNotSuspendingTransaction).
 */
abstract class s : androidx.room.RoomDatabase() {
    protected abstract fun e(): InvalidationTracker

    protected abstract fun f(config: DatabaseConfiguration): SupportSQLiteOpenHelper

    protected open fun j(): Map<Class<*>, List<Class<*>>> = emptyMap()

    override fun createInvalidationTracker(): InvalidationTracker = e()

    /** The application context, kept from the configuration. */
    lateinit var context: Context

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        context = config.context
        return f(config)
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> = j()

    fun b() = assertNotSuspendingTransaction()

    /**
     * What a generated open delegate does in onOpen: keeps the database and starts invalidation
     * tracking on it.
     */
    fun opened(db: SupportSQLiteDatabase) {
        mDatabase = db
        internalInitInvalidationTracker(db)
    }

    /**
     * Empties every table of this database in one transaction; foreign keys are checked at its end.
     */
    override fun clearAllTables() {
        assertNotMainThread()
        val db = openHelper.writableDatabase
        val tables = ArrayList<String>()
        db.query("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence', 'room_master_table')")
            .use { cursor: Cursor -> while (cursor.moveToNext()) tables.add(cursor.getString(0)) }
        beginTransaction()
        try {
            db.execSQL("PRAGMA defer_foreign_keys = TRUE")
            tables.forEach { db.execSQL("DELETE FROM `$it`") }
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }
}
