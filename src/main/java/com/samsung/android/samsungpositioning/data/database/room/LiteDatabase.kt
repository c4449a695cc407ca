package com.samsung.android.samsungpositioning.data.database.room

import I.s

import app.renralix.patch.PlmnAreaDao

abstract class LiteDatabase : s() {
    abstract fun liteDao(): PlmnAreaDao
}
