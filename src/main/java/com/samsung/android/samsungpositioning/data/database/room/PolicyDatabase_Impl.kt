/*
 * Implements the policy database for Room by tracking the PolicyData table for invalidation,
 * building its SQLite open helper from the configuration, and creating a RealmKeyManager as its
 * DAO on first use. The open helper uses a DbCallback given this database and 4, plus two fixed
 * strings that RoomOpenHelper uses as its identity and legacy hashes.
 */
package com.samsung.android.samsungpositioning.data.database.room

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteOpenHelper

import callback.DbCallback
import app.renralix.patch.RealmKeyManager

import java.util.Collections

class PolicyDatabase_Impl : PolicyDatabase() {
    /**
     * Constructed once when policyDao() is first called and returned on every later call.
     */
    private val _policyDao: Lazy<RealmKeyManager> =
        lazy {RealmKeyManager( this )}

    override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: HashMap<String, String> = HashMap(0)
        val _viewTables: HashMap<String, Set<String>> = HashMap(0)
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "PolicyData")
    }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val _openCallback = RoomOpenHelper(config, DbCallback(this, 4), "68b895071042b3f41630dcb181d35f85", "a6e0eca807491aa2d7c1a0d16d1c076b")
        val _sqliteConfig = SupportSQLiteOpenHelper.Configuration(config.context, config.name, _openCallback, false, false)
        val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
        return _helper
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap()
        // Records that RealmKeyManager requires no type converters.
        _typeConvertersMap.put(RealmKeyManager::class.java, Collections.emptyList<Class<*>>())
        return _typeConvertersMap
    }

    override fun policyDao(): RealmKeyManager = _policyDao.value
}
