package com.samsung.android.samsungpositioning.data.database.room

import I.s

import app.renralix.patch.PatchInfoDao

abstract class CellDatabase: s() {
    abstract fun cellDao(): PatchInfoDao
}
