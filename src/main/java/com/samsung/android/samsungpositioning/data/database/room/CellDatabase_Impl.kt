package com.samsung.android.samsungpositioning.data.database.room

import I.e_2
import I.n_2

import L.d_2

import callback.DbCallback
import app.renralix.patch.PatchInfoDao

import java.util.Collections

class CellDatabase_Impl : CellDatabase() {
    private val _cellDao: Lazy<PatchInfoDao> =
    lazy {
        PatchInfoDao(
            this
        )
    }

    override fun e(): n_2 {
        val _shadowTablesMap: HashMap<String, String> = HashMap(0)
        val _viewTables: HashMap<String, Set<String>> = HashMap(0)
        return n_2(this, _shadowTablesMap, _viewTables, "RenraLixReq", "PatchReq", "PatchInfo")
    }

    override fun f(config: e_2): d_2 {
        val _openCallback =
            E0.b_2(config, DbCallback(this, 1), "578424748bee1ea5cca9534850b00a33", "de7300059214c962e9302772276f7c42")
        val _sqliteConfig = L.b_2(config.a, config.b, _openCallback, false, false)
        val _helper: d_2 = config.c.c(_sqliteConfig)
        return _helper
    }

    override fun j(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap()
        _typeConvertersMap.put(PatchInfoDao::class.java, Collections.emptyList())
        return _typeConvertersMap
    }

    override fun cellDao(): PatchInfoDao = _cellDao.value
}
