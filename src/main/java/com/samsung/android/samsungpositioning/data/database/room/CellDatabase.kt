/*
 * Declares a database whose single accessor returns a PatchInfoDao.
 */
package com.samsung.android.samsungpositioning.data.database.room

import app.renralix.patch.PatchInfoDao

abstract class CellDatabase: BaseDatabase() {
    abstract fun cellDao(): PatchInfoDao
}
