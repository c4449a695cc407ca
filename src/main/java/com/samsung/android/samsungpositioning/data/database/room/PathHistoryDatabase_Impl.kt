package com.samsung.android.samsungpositioning.data.database.room

import I.e_2
import I.n_2

import L.d_2

import callback.DbCallback
import app.renralix.patch.PathHistoryDao

import java.util.Collections

class PathHistoryDatabase_Impl : PathHistoryDatabase() {
    private val _pathHistoryDao: Lazy<PathHistoryDao> = lazy {PathHistoryDao( this )
    }

    override fun e(): n_2 {
        val _shadowTablesMap: HashMap<String, String> = HashMap(0)
        val _viewTables: HashMap<String, Set<String>> = HashMap(0)
        return n_2(this, _shadowTablesMap, _viewTables, "PathHistory")
    }

    override fun f(config: e_2): d_2 {
        val _openCallback: E0.b_2 =
            E0.b_2(config, DbCallback(this), "12aaf9f952af8ac69ac7a88837a05981", "5a83838a3ad6a8addbf056d159ea838b")
        val _sqliteConfig: L.b_2 = L.b_2(config.a, config.b, _openCallback, false, false)
        val _helper: d_2 = config.c.c(_sqliteConfig)
        return _helper
    }

        override fun j(): Map<Class<*>, List<Class<*>>> {
            val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap()
            _typeConvertersMap.put(PathHistoryDao::class.java, Collections.emptyList())
            return _typeConvertersMap
        }

        override fun pathHistoryDao(): PathHistoryDao = _pathHistoryDao.value
}
