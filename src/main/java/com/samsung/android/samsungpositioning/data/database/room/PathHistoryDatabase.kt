/*
 * Declares a database whose single accessor returns a PathHistoryDao.
 */
package com.samsung.android.samsungpositioning.data.database.room

import app.renralix.patch.PathHistoryDao

abstract class PathHistoryDatabase: BaseDatabase() {
    abstract fun pathHistoryDao(): PathHistoryDao
}
