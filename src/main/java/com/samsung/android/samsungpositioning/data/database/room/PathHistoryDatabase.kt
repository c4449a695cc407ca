package com.samsung.android.samsungpositioning.data.database.room

import I.s

import app.renralix.patch.PathHistoryDao

abstract class PathHistoryDatabase: s() {
    abstract fun pathHistoryDao(): PathHistoryDao
}
