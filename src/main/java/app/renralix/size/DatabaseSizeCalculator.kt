/*
 * Estimates the cache size of the PatchInfo table from two reads on the DAO's database: a row
 * count times a fixed per-row cost, plus the sum of patchLength over all rows. The two queries run
 * one after the other without a shared transaction, and the total is logged before it is returned.
 */
package app.renralix.size

import androidx.room.RoomSQLiteQuery
import app.renralix.patch.PatchInfoDao
import com.samsung.android.samsungpositioning.data.database.room.CellDatabase
import com.samsung.android.samsungpositioning.data.mapper.renralix.RenraLixReqDataMapper
import logging.Logger
import util.ValueUtils

/**
 * Computes accounted size for renralix DB cache.
 * Accounted size = 63 bytes per PatchInfo (cellsSize ignored)
 *                + sum of patchLength for all PatchInfo rows.
 */
class DatabaseSizeCalculator(
    val database: CellDatabase,
    val mapper: RenraLixReqDataMapper,
    val logger: Logger,
    val mLogger: Logger
) {
    init {
        // Sets the logger's tag before computeDatabaseSize logs through it.
        logger.setTag(DatabaseSizeCalculator::class)
    }

    fun computeDatabaseSize(patchInfoDao: PatchInfoDao): Int {
        var databaseSize = 0

        var tempPatchSize = 0
        val countSql = "SELECT COUNT(*) FROM PatchInfo"
        val countPatchInfo = RoomSQLiteQuery.acquire(countSql, 0)

        val patchDatabase = patchInfoDao.database
        patchDatabase.assertNotMainThread()
        val query = androidx.room.util.query(patchDatabase, countPatchInfo, false, null)
        try {
            // COUNT(*) yields one row even for an empty table, so tempPatchSize stays 0 only if no
            // row comes back.
            if (query.moveToFirst()) {
                tempPatchSize = query.getInt(0)
            }
        } finally {
            query.close()
            countPatchInfo.release()
        }

        // For 2 rows with patchLength 100 and 200, this adds 2 × 63 = 126, and the loop below adds
        // 300, for a total of 426.
        databaseSize += tempPatchSize * 63

        val seqPatchLength = "SELECT patchLength FROM PatchInfo"
        val selectSeqPatchLength = RoomSQLiteQuery.acquire(seqPatchLength, 0)

        patchDatabase.assertNotMainThread()
        val queryPatchLen = androidx.room.util.query(patchDatabase, selectSeqPatchLength, false, null)
        try {
            while (queryPatchLen.moveToNext()) {
                val pl = if (queryPatchLen.isNull(0)) null else queryPatchLen.getInt(0)
                databaseSize += pl!!
            }
        } finally {
            queryPatchLen.close()
            selectSeqPatchLength.release()
        }

        logger.debug(ValueUtils.withPrefix(databaseSize, "computeDatabaseSize: "))

        return databaseSize
    }
}
