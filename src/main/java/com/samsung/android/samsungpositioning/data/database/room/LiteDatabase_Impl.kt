/*
 * Implements the lite database for Room by creating its SQLite open helper through the configured
 * factory, tracking the AreaInfo, PlmnDb and EnbInfo tables for invalidation, and building the DAO
 * lazily. The open helper's callback is a DbCallback given this database and 2, paired with two
 * fixed strings that RoomOpenHelper uses as its identity and legacy hashes.
 */
package com.samsung.android.samsungpositioning.data.database.room

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteOpenHelper

import callback.DbCallback
import app.renralix.patch.PlmnAreaDao

import java.util.Collections

class LiteDatabase_Impl : LiteDatabase() {
    /**
     * Built once when liteDao() is first called and shared by every later call, bound to this
     * database instance.
     */
    private val _liteDao: Lazy<PlmnAreaDao> =
    lazy {
        PlmnAreaDao(
            this
        )
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: HashMap<String, String> = HashMap(0)
        val _viewTables: HashMap<String, Set<String>> = HashMap(0)
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "AreaInfo", "PlmnDb", "EnbInfo")
    }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val _openCallback =
            RoomOpenHelper(config, DbCallback(this, 2), "640ca17a7758847dcefb7464ddba840f", "79e6ec6bed4c23db786834a6699f9ce6")
        val _sqliteConfig = SupportSQLiteOpenHelper.Configuration(config.context, config.name, _openCallback, false, false)
        val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
        return _helper
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap()
        // An empty converter list records that PlmnAreaDao needs no type converters.
        _typeConvertersMap.put(PlmnAreaDao::class.java, Collections.emptyList<Class<*>>())
        return _typeConvertersMap
    }

    override  fun liteDao(): PlmnAreaDao = _liteDao.value
}
