/*
 * Implements the path-history database for Room by tracking only the PathHistory table, building
 * the SQLite open helper through the configuration's factory, and creating the DAO on first
 * request. Unlike the other database implementations, its DbCallback is given only this database,
 * with no second number, and the open helper receives two fixed strings that RoomOpenHelper uses
 * as its identity and legacy hashes.
 */
package com.samsung.android.samsungpositioning.data.database.room

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteOpenHelper

import callback.DbCallback
import app.renralix.patch.PathHistoryDao

import java.util.Collections

class PathHistoryDatabase_Impl : PathHistoryDatabase() {
    /**
     * Created lazily, so pathHistoryDao() returns the same DAO instance on every call.
     */
    private val _pathHistoryDao: Lazy<PathHistoryDao> = lazy {PathHistoryDao( this )
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: HashMap<String, String> = HashMap(0)
        val _viewTables: HashMap<String, Set<String>> = HashMap(0)
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "PathHistory")
    }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val _openCallback =
            RoomOpenHelper(config, DbCallback(this), "12aaf9f952af8ac69ac7a88837a05981", "5a83838a3ad6a8addbf056d159ea838b")
        val _sqliteConfig = SupportSQLiteOpenHelper.Configuration(config.context, config.name, _openCallback, false, false)
        val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
        return _helper
    }

        override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
            val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap()
            // Lists PathHistoryDao with no required type converters.
            _typeConvertersMap.put(PathHistoryDao::class.java, Collections.emptyList())
            return _typeConvertersMap
        }

        override fun pathHistoryDao(): PathHistoryDao = _pathHistoryDao.value
}
