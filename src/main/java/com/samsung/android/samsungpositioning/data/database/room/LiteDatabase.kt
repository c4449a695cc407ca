/*
 * Declares a database whose single accessor returns a PlmnAreaDao.
 */
package com.samsung.android.samsungpositioning.data.database.room

import app.renralix.patch.PlmnAreaDao

abstract class LiteDatabase : BaseDatabase() {
    abstract fun liteDao(): PlmnAreaDao
}
