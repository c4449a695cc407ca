package com.samsung.android.samsungpositioning.data.database.room

import android.content.Context
import android.database.Cursor
import androidx.room.DatabaseConfiguration
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * The base of the app's databases: keeps the application context, lets the open delegate start
 * invalidation tracking, and empties all tables.
 */
abstract class BaseDatabase : RoomDatabase() {
    /** The application context, kept from the configuration. */
    lateinit var context: Context

    override fun init(configuration: DatabaseConfiguration) {
        context = configuration.context
        super.init(configuration)
    }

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
