package com.samsung.android.samsungpositioning.data.database.room

import I.e_2
import I.n_2

import L.d_2

import callback.DbCallback
import app.renralix.patch.RealmKeyManager

import java.util.Collections

class PolicyDatabase_Impl : PolicyDatabase() {
    private val _policyDao: Lazy<RealmKeyManager> =
        lazy {RealmKeyManager( this )}

    override fun e(): n_2 {
        val _shadowTablesMap: HashMap<String, String> = HashMap(0)
        val _viewTables: HashMap<String, Set<String>> = HashMap(0)
        return n_2(this, _shadowTablesMap, _viewTables, "PolicyData")
    }

    override fun f(config: e_2 ): d_2 {
        val _openCallback = E0.b_2(config, DbCallback(this, 4), "68b895071042b3f41630dcb181d35f85", "a6e0eca807491aa2d7c1a0d16d1c076b")
        val _sqliteConfig = L.b_2(config.a, config.b, _openCallback, false, false)
        val _helper: d_2 = config.c.c(_sqliteConfig)
        return _helper
    }

    override fun j(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap()
        _typeConvertersMap.put(RealmKeyManager::class.java, Collections.emptyList<Class<*>>())
        return _typeConvertersMap
    }

    override fun policyDao(): RealmKeyManager = _policyDao.value
}
