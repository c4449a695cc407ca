/*
 * Implements the cell database for Room by building its SQLite open helper from Room's
 * configuration, registering three tables with the invalidation tracker, and creating its DAO on
 * first use. The open helper wraps a DbCallback given this database and 1, along with two fixed
 * strings that RoomOpenHelper uses as its identity and legacy hashes.
 */
package com.samsung.android.samsungpositioning.data.database.room

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteOpenHelper

import callback.DbCallback
import app.renralix.patch.PatchInfoDao

import java.util.Collections

class CellDatabase_Impl : CellDatabase() {
    /**
     * Created on the first cellDao() call and reused after that; Kotlin's default lazy is
     * synchronized, so concurrent callers get the same instance.
     */
    private val _cellDao: Lazy<PatchInfoDao> =
    lazy {
        PatchInfoDao(
            this
        )
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: HashMap<String, String> = HashMap(0)
        val _viewTables: HashMap<String, Set<String>> = HashMap(0)
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "RenraLixReq", "PatchReq", "PatchInfo")
    }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val _openCallback =
            RoomOpenHelper(config, DbCallback(this, 1), "578424748bee1ea5cca9534850b00a33", "de7300059214c962e9302772276f7c42")
        val _sqliteConfig = SupportSQLiteOpenHelper.Configuration(config.context, config.name, _openCallback, false, false)
        val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
        return _helper
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap()
        // Maps the DAO class to an empty list, so it declares no required type converters.
        _typeConvertersMap.put(PatchInfoDao::class.java, Collections.emptyList())
        return _typeConvertersMap
    }

    override fun cellDao(): PatchInfoDao = _cellDao.value
}
