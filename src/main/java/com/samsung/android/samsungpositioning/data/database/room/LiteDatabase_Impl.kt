package com.samsung.android.samsungpositioning.data.database.room

import I.e_2
import I.n_2

import L.d_2

import callback.DbCallback
import app.renralix.patch.PlmnAreaDao

import java.util.Collections

class LiteDatabase_Impl : LiteDatabase() {
    private val _liteDao: Lazy<PlmnAreaDao> =
    lazy {
        PlmnAreaDao(
            this
        )
    }

    override fun e(): n_2 {
        val _shadowTablesMap: HashMap<String, String> = HashMap(0)
        val _viewTables: HashMap<String, Set<String>> = HashMap(0)
        return n_2(this, _shadowTablesMap, _viewTables, "AreaInfo", "PlmnDb", "EnbInfo")
    }

    override fun f(config: e_2): d_2{
        val _openCallback =
            E0.b_2(config, DbCallback(this, 2), "640ca17a7758847dcefb7464ddba840f", "79e6ec6bed4c23db786834a6699f9ce6")
        val _sqliteConfig = L.b_2(config.a, config.b, _openCallback, false, false)
        val _helper: d_2 = config.c.c(_sqliteConfig)
        return _helper
    }

    override fun j(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap()
        _typeConvertersMap.put(PlmnAreaDao::class.java, Collections.emptyList<Class<*>>())
        return _typeConvertersMap
    }

    override  fun liteDao(): PlmnAreaDao = _liteDao.value
}
