/*
 * Reads and writes the PlmnDb, AreaInfo and EnbInfo tables through Room. loadPlmnWithAreas returns
 * one plmn row with its area list replaced by the areas matching the given codes. savePlmns either
 * inserts a plmn with its areas and their EnbInfo rows or refreshes the stored expiry date.
 * estimateSize weighs the three row counts, and trimOldPlmns deletes the oldest plmn rows by
 * timestamp, how many being a fraction of the plmn count.
 */
package app.renralix.patch

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.samsung.android.samsungpositioning.data.model.litedbresp.local.AreaInfo
import com.samsung.android.samsungpositioning.data.model.litedbresp.local.AreaInfoLocal
import com.samsung.android.samsungpositioning.data.model.litedbresp.local.EnbInfo
import com.samsung.android.samsungpositioning.data.model.litedbresp.local.PlmnDb
import com.samsung.android.samsungpositioning.data.model.litedbresp.local.PlmnDbLocal

@Dao
// Сообщаем Room, что это DAO
abstract class PlmnAreaDao {
    /**
     * Reads the plmn and the filtered areas in one transaction, then swaps the areas into the
     * returned object and sets numAreaInfo there only; nothing is written back. Example: a plmn
     * with 5 stored areas and 2 matching codes comes back holding 2, with numAreaInfo 2. Returns
     * null when the plmn row is missing.
     */
    @Transaction
    open fun loadPlmnWithAreas(plmn: String, areaCodes: List<Int>): PlmnDbLocal? {
        val beforePlmnDb: PlmnDbLocal? = findPlmnDb(plmn)
        val afterAreaInfos: List<AreaInfoLocal> = loadAreaInfos(plmn, areaCodes)

        beforePlmnDb?.apply {
            (areaInfoList as MutableList<AreaInfoLocal>).apply {
                clear()
                addAll(afterAreaInfos)
            }

            afterAreaInfos.size
                .also { afterAreaInfoSize: Int ->
                    plmnDb
                        .numAreaInfo = afterAreaInfoSize
                }
        }

        return beforePlmnDb
    }

    @Transaction
    open fun savePlmns(plmns: List<PlmnDbLocal>) {
        // Updated entries are inserted whole. Others only have the stored row's expiry set from
        // the local copy, and are skipped when no row exists. The loop runs in one transaction, so
        // an exception rolls back the entries already saved.
        plmns.forEach { local ->
            if (local.plmnDb.updated) {
                postPlmnAreas(
                    local = local
                )
            } else {
                findPlmnDb(
                    plmn = local.plmnDb.plmn
                )?.apply {
                    updatePlmnDb(
                        plmn = plmnDb.plmn,
                        new = local.plmnDb.expiryDate
                    )
                }
            }
        }
    }

    /**
     * 예상 크기 계산을 위한 공용(Public) 메서드
     * 트랜잭션 안에서 computeEstimate()를 호출합니다.
     */
    @Transaction
    open fun estimateSize(): Long {
        return PlmnAreaDao.computeEstimate(this)
    }

    /**
     * COUNT(plmn) skips rows whose plmn is null.
     */
    @Query(value="SELECT COUNT(plmn) FROM PlmnDb")
    abstract fun countPlmnDb(): Long

    @Query(value="SELECT COUNT(*) FROM AreaInfo")
    abstract fun countAreaInfosNow(): Long

    @Query(value="SELECT COUNT(*) FROM EnbInfo")
    abstract fun countEnbInfos(): Long

    @Query(value="UPDATE PlmnDb SET expiryDate = :new WHERE plmn = :plmn")
    abstract fun updatePlmnDb(plmn: String?, new: Int)

    @Query(value="UPDATE PlmnDb SET updated = 0 WHERE plmn = :plmn")
    abstract fun resetUpdatedFlags(plmn: String?)

    @Query(value="UPDATE PlmnDb SET numAreaInfo = :new WHERE plmn = :plmn")
    abstract fun updateNumAreaInfo(new: Int, plmn: String?)

    @Transaction
    @Query(value="SELECT * FROM PlmnDb WHERE plmn = :plmn")
    abstract fun findPlmnDb(plmn: String?): PlmnDbLocal?

    @Transaction
    @Query(value="SELECT * FROM AreaInfo WHERE plmnKey = :plmn AND areaCode IN (:areas)")
    abstract fun loadAreaInfos(plmn: String, areas: List<Int>): MutableList<AreaInfoLocal>

    /**
     * Sets plmnKey before each area insert so the row links to its plmn, and gives each EnbInfo
     * the returned area row id. With IGNORE, a conflicting area insert returns -1, and that is the
     * key those EnbInfo rows get. The updated flag is cleared on the stored row right after the
     * plmn insert.
     */
    protected open fun postPlmnAreas(local: PlmnDbLocal) {
        local.apply {
            insertPlmnDb(obj = plmnDb)
            resetUpdatedFlags(plmn = plmnDb.plmn)

            areaInfoList.forEach { areaLocal ->
                areaLocal.apply {
                    areaInfo.plmnKey = local.plmnDb.plmn
                    val areaInfoKey: Long = insertAreaInfo(obj = areaInfo)

                    enbInfoList.forEach { enbInfo ->
                        enbInfo.areaInfoKey = areaInfoKey
                        insertEnbInfo(obj = enbInfo)
                    }
                }
            }
        }
    }

    @Insert(entity = EnbInfo::class, onConflict = OnConflictStrategy.IGNORE)
    protected abstract fun insertEnbInfo(obj: EnbInfo)
    @Insert(entity = AreaInfo::class, onConflict = OnConflictStrategy.IGNORE)
    protected abstract fun insertAreaInfo(obj: AreaInfo): Long
    @Insert(entity = PlmnDb::class, onConflict = OnConflictStrategy.IGNORE)
    protected abstract fun insertPlmnDb(obj: PlmnDb)
    @Delete
    protected abstract fun deleteEnbInfo(obj: EnbInfo)
    @Delete
    protected abstract fun deleteAreaInfo(obj: AreaInfo)

    companion object {
        private fun estimateSizeLimit(
            dao: PlmnAreaDao,
            pct: Float = 0.4f
        ): Int {
            // A pct outside 0..100 throws IllegalArgumentException. The limit is pct times the
            // plmn count, truncated toward zero, so the default 0.4 gives 10 for 25 rows and 2 for
            // 7.
            require(
                value = 0.0 <= pct &&
                        pct <= 100.0
            )

            val countPlmnDbs: Long = dao
                .countPlmnDb()

            return (pct * countPlmnDbs)
                .toInt()
        }

        // Sums each table's row count times a fixed weight: 10 plmn, 100 area and 1000 EnbInfo
        // rows give 390 + 3400 + 28000 = 31790. It opens no transaction itself; estimateSize is
        // the wrapper whose three counts share one.
        fun computeEstimate(dao: PlmnAreaDao): Long {
            val plmnCount: Long = dao
                .countPlmnDb()

            val plmnSize: Long = 39 * plmnCount

            val areaCount: Long = dao
                .countAreaInfosNow()

            val areaSize: Long = 34 * areaCount

            val enbCount: Long = dao
                .countEnbInfos()

            val enbSize: Long = 28 * enbCount
            val totalResult: Long = plmnSize + areaSize + enbSize

            return totalResult
        }

        fun trimOldPlmns(
            dao: PlmnAreaDao,
            pct: Float = 0.4f
        ) {
            // Selects the oldest plmn rows by ascending timestamp, then deletes them by plmn in a
            // second call; this function does not join the two calls in one transaction.
            val oldEntries: List<PlmnDb> = dao.trimPlmnDbs(
                limit = estimateSizeLimit(dao, pct)
            )

            oldEntries.map(transform = PlmnDb::plmn)
                .also { plmns -> dao.deletePlmnDbs(plmns = plmns) }
        }

        fun saveLocalPlmns(
            dao: PlmnAreaDao,
            plmns: List<PlmnDbLocal>
        ) {
            dao.savePlmns(plmns = plmns)
        }

        fun loadPlmnWithAreas(
            dao: PlmnAreaDao,
            plmn: String,
            areaCodes: List<Int>
        ): PlmnDbLocal? {
            return dao.loadPlmnWithAreas(plmn, areaCodes)
        }
    }

    @Transaction
    @Query(
        value="SELECT * FROM PlmnDb" +
                " ORDER BY timestamp ASC" +
                " LIMIT :limit"
    )
    abstract fun trimPlmnDbs(limit: Int): MutableList<PlmnDb>
    @Query(value="DELETE FROM PlmnDb WHERE plmn IN (:plmns)")
    abstract fun deletePlmnDbs(plmns: List<String?>)
}
