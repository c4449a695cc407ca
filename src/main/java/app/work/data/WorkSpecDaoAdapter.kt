/*
 * Serves as a Room query object, a factory or a dependency reader, depending on which constructor
 * built it. As a query, primary holds the SQL text and secondary an optional argument array; sql,
 * argCount and bindTo read these, and a null array counts as zero arguments. The Room constructor
 * stores the database and an EntityInserter, and getDependentWorkIds reads through that database.
 */
package app.work.data

import android.content.Context
import android.database.Cursor
import disposables.HandleSet
import app.repository.PathHistoryRepository
import inject.InstanceFactory
import inject.InstanceProvider
import logging.AndroidLogger
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import app.renralix.patch.KeyStoreCipher
import sqlite.Program
import sqlite.Query
import storage.LocalStore

/**
 * Shared implementation of several small roles; [type] tells which role an instance plays.
 */
class WorkSpecDaoAdapter : Query, InstanceFactory {
    var type: Int
    var primary: Any? = null
    var secondary: Any? = null

    constructor() {
        type = 4
    }

    constructor(type: Int, primary: Any?, secondary: Any?) {
        this.type = type
        this.primary = primary
        this.secondary = secondary
    }

    constructor(pathHistoryRepository: PathHistoryRepository) {
        type = 7
        primary = HandleSet(0)
        secondary = pathHistoryRepository
    }

    constructor(db: RoomDatabase) {
        type = 0
        primary = db
        secondary = EntityInserter(db, 0)
    }

    constructor(query: String, args: Array<Any?>?) {
        type = 2
        primary = query
        secondary = args
    }

    /**
     * Leaves secondary null, so the query binds nothing and argCount reports 0.
     */
    constructor(query: String) : this(query, null)

    override fun bindTo(program: Program) {
        // secondary must be an argument array or null, not the EntityInserter or other object that
        // other constructors store there.
        SimpleSQLiteQuery.bind(program, secondary as Array<Any?>?)
    }

    /**
     * Collects the work_spec_id of every dependency row whose prerequisite_id matches, in cursor
     * order; an id with no dependents yields an empty list, and the finally block closes the
     * cursor and releases the pooled query.
     */
    fun getDependentWorkIds(prerequisiteId: String): ArrayList<String?> {
        val query = RoomSQLiteQuery.acquire("SELECT work_spec_id FROM dependency WHERE prerequisite_id=?", 1)
        query.bindString(1, prerequisiteId)
        val db = primary as RoomDatabase
        db.assertNotMainThread()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        try {
            val list = ArrayList<String?>(cursor.count)
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0))
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Type 8 builds a LocalStore from the provided Context. Every other type builds a KeyStoreCipher
     * from the provided logger.
     */
    override fun get(): Any? = when (type) {
        8 -> {
            val context = (secondary as InstanceProvider).get() as Context
            LocalStore(context)
        }
        else -> {
            val logger = (secondary as InstanceProvider).get() as AndroidLogger
            KeyStoreCipher(logger)
        }
    }

    override val sql: String get() = primary as String

    /**
     * For example, a query built with two arguments reports 2, and one built from the
     * single-string constructor reports 0.
     */
    override val argCount: Int get() = (secondary as Array<Any?>?)?.size ?: 0
}
