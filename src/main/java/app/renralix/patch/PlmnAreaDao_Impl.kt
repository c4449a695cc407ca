/*
 * Implements the lite database's PLMN, area and eNB queries with hand-written SQL over a
 * RoomDatabase. Each PlmnDb row owns AreaInfo rows through plmnKey, and each AreaInfo owns EnbInfo
 * rows through areaInfoKey; reads rebuild that tree by loading the areas first and then their eNBs
 * in batches. Composite calls inherited from PlmnAreaDao, and reads that span several queries, run
 * inside runInTransaction so they see one consistent state. Writes go through the executeSql and
 * insertRow helpers, which bind arguments by position.
 */
package app.renralix.patch

import android.database.Cursor
import androidx.room.RoomDatabase
import com.samsung.android.samsungpositioning.data.model.litedbresp.local.AreaInfo
import com.samsung.android.samsungpositioning.data.model.litedbresp.local.AreaInfoLocal
import com.samsung.android.samsungpositioning.data.model.litedbresp.local.EnbInfo
import com.samsung.android.samsungpositioning.data.model.litedbresp.local.PlmnDb
import com.samsung.android.samsungpositioning.data.model.litedbresp.local.PlmnDbLocal
import java.util.concurrent.Callable

/**
 * Builds the lite database's DAO, as LiteDatabase_Impl calls it.
 */
fun PlmnAreaDao(database: RoomDatabase): PlmnAreaDao = PlmnAreaDao_Impl(database)

/**
 * The queries of [PlmnAreaDao] over the lite database; its @Transaction members run in one
 * transaction each.
 */
class PlmnAreaDao_Impl(val database: RoomDatabase) : PlmnAreaDao() {

    // Runs the base class's composite lookup in one transaction, so its several queries see the
    // same rows.
    override fun loadPlmnWithAreas(plmn: String, areaCodes: List<Int>): PlmnDbLocal? =
        database.runInTransaction(Callable { super.loadPlmnWithAreas(plmn, areaCodes) })

    // The base save runs in one transaction, so an exception inside it rolls back every PLMN in
    // the list.
    override fun savePlmns(plmns: List<PlmnDbLocal>) = database.runInTransaction { super.savePlmns(plmns) }

    // The base estimate reads several counts; one transaction keeps them from mixing states.
    override fun estimateSize(): Long = database.runInTransaction(Callable { super.estimateSize() })

    // Counts non-null plmn values, unlike the COUNT(*) queries below, which count every row.
    override fun countPlmnDb(): Long = count("SELECT COUNT(plmn) FROM PlmnDb")

    override fun countAreaInfosNow(): Long = count("SELECT COUNT(*) FROM AreaInfo")

    override fun countEnbInfos(): Long = count("SELECT COUNT(*) FROM EnbInfo")

    // Stores new as the expiryDate of the matching PLMN; a null plmn matches no row, since NULL
    // never compares equal in SQL.
    override fun updatePlmnDb(plmn: String?, new: Int) {
        database.executeSql("UPDATE PlmnDb SET expiryDate = ? WHERE plmn = ?", new, plmn)
    }

    override fun resetUpdatedFlags(plmn: String?) {
        database.executeSql("UPDATE PlmnDb SET updated = 0 WHERE plmn = ?", plmn)
    }

    override fun updateNumAreaInfo(new: Int, plmn: String?) {
        database.executeSql("UPDATE PlmnDb SET numAreaInfo = ? WHERE plmn = ?", new, plmn)
    }

    // Reads the PLMN row and then all its AreaInfo rows with their eNBs in one transaction; null
    // when no PlmnDb row has that plmn.
    override fun findPlmnDb(plmn: String?): PlmnDbLocal? = database.runInTransaction(Callable {
        database.query("SELECT * FROM PlmnDb WHERE plmn = ?", arrayOf(plmn)).use { c ->
            if (c.moveToFirst()) PlmnDbLocal(readPlmnDb(c), areas("SELECT * FROM AreaInfo WHERE plmnKey = ?", listOf(plmn))) else null
        }
    })

    // The plmn binds first, then each area code in order; for example plmn "P" with areas [10, 20]
    // binds ("P", 10, 20) into three placeholders.
    override fun loadAreaInfos(plmn: String, areas: List<Int>): MutableList<AreaInfoLocal> = database.runInTransaction(Callable {
        areas(inList("SELECT * FROM AreaInfo WHERE plmnKey = ? AND areaCode IN (", areas.size), listOf(plmn) + areas)
    })

    override fun insertEnbInfo(obj: EnbInfo) {
        // nullif binds a defaultKey of 0 as NULL so the row is given a new key; a conflicting row
        // is skipped, not replaced.
        database.insertRow(
            "INSERT OR IGNORE INTO `EnbInfo` (`areaInfoKey`,`defaultKey`,`enbId`,`enbLatIndexDiff`,`enbLonIndexDiff`) VALUES (?,nullif(?, 0),?,?,?)",
            obj.areaInfoKey, obj.defaultKey, obj.enbId, obj.enbLatIndexDiff, obj.enbLonIndexDiff
        )
    }

    // Same nullif and ignore rules as insertEnbInfo; the result is insertRow's row id.
    override fun insertAreaInfo(obj: AreaInfo): Long = database.insertRow(
        "INSERT OR IGNORE INTO `AreaInfo` (`defaultKey`,`plmnKey`,`areaCode`,`areaLatIndex`,`areaLonIndex`,`areaClass`,`numEnbInfo`) VALUES (nullif(?, 0),?,?,?,?,?,?)",
        obj.defaultKey, obj.plmnKey, obj.areaCode, obj.areaLatIndex, obj.areaLonIndex, obj.areaClass, obj.numEnbInfo
    )

    // No nullif here: plmn is bound as given, and on a constraint conflict the insert is ignored
    // and the stored row stays.
    override fun insertPlmnDb(obj: PlmnDb) {
        database.insertRow(
            "INSERT OR IGNORE INTO `PlmnDb` (`plmn`,`mcc`,`mnc`,`dbVersion`,`expiryDate`,`updated`,`responseType`,`numAreaInfo`,`timestamp`) VALUES (?,?,?,?,?,?,?,?,?)",
            obj.plmn, obj.mcc, obj.mnc, obj.dbVersion, obj.expiryDate, obj.updated, obj.responseType, obj.numAreaInfo, obj.timestamp
        )
    }

    // Deletes by defaultKey alone; no other field of obj is compared.
    override fun deleteEnbInfo(obj: EnbInfo) {
        database.executeSql("DELETE FROM `EnbInfo` WHERE `defaultKey` = ?", obj.defaultKey)
    }

    override fun deleteAreaInfo(obj: AreaInfo) {
        database.executeSql("DELETE FROM `AreaInfo` WHERE `defaultKey` = ?", obj.defaultKey)
    }

    // Only reads the oldest rows by timestamp, up to limit; deleting them is up to the caller.
    override fun trimPlmnDbs(limit: Int): MutableList<PlmnDb> = database.runInTransaction(Callable {
        database.query("SELECT * FROM PlmnDb ORDER BY timestamp ASC LIMIT ?", arrayOf(limit)).use { c ->
            ArrayList<PlmnDb>().apply { while (c.moveToNext()) add(readPlmnDb(c)) }
        }
    })

    // With 2,000 keys this runs three statements, of 999, 999 and 2 placeholders.
    override fun deletePlmnDbs(plmns: List<String?>) {
        // One statement per batch of at most 999 keys, SQLite's default limit of bound arguments.
        plmns.chunked(999).forEach { keys ->
            database.executeSql(inList("DELETE FROM PlmnDb WHERE plmn IN (", keys.size), *keys.toTypedArray())
        }
    }

    /** [prefix] followed by [count] placeholders and the closing parenthesis. */
    private fun inList(prefix: String, count: Int): String =
        StringBuilder(prefix).also { androidx.room.util.appendPlaceholders(it, count) }.append(")").toString()

    // Returns 0 when the query yields no row.
    private fun count(sql: String): Long = database.query(sql, null).use { if (it.moveToFirst()) it.getLong(0) else 0L }

    // Columns are read by name, so their order in the table does not matter; updated is stored as
    // an integer and becomes true for any non-zero value.
    private fun readPlmnDb(c: Cursor): PlmnDb = PlmnDb(
        mcc = c.getInt(c.getColumnIndexOrThrow("mcc")),
        mnc = c.getInt(c.getColumnIndexOrThrow("mnc")),
        dbVersion = c.getInt(c.getColumnIndexOrThrow("dbVersion")),
        expiryDate = c.getInt(c.getColumnIndexOrThrow("expiryDate")),
        updated = c.getInt(c.getColumnIndexOrThrow("updated")) != 0,
        responseType = c.getInt(c.getColumnIndexOrThrow("responseType")),
        numAreaInfo = c.getInt(c.getColumnIndexOrThrow("numAreaInfo")),
        timestamp = c.getLong(c.getColumnIndexOrThrow("timestamp")),
        plmn = c.getString(c.getColumnIndexOrThrow("plmn"))
    )

    /** The AreaInfo rows that [sql] selects, each with its EnbInfo rows. */
    private fun areas(sql: String, args: List<Any?>): MutableList<AreaInfoLocal> {
        // Two passes: collect every matching area first, then fetch their eNBs by key in batches
        // rather than one query per area.
        val areaInfos = ArrayList<AreaInfo>()
        database.query(sql, args.toTypedArray()).use { c ->
            while (c.moveToNext()) {
                areaInfos.add(
                    AreaInfo(
                        c.getInt(c.getColumnIndexOrThrow("areaCode")),
                        c.getInt(c.getColumnIndexOrThrow("areaLatIndex")),
                        c.getInt(c.getColumnIndexOrThrow("areaLonIndex")),
                        c.getInt(c.getColumnIndexOrThrow("areaClass")),
                        c.getInt(c.getColumnIndexOrThrow("numEnbInfo"))
                    ).apply {
                        // The keys are set after construction because they are not constructor
                        // parameters; defaultKey is what EnbInfo.areaInfoKey is matched against
                        // below.
                        defaultKey = c.getLong(c.getColumnIndexOrThrow("defaultKey"))
                        plmnKey = c.getString(c.getColumnIndexOrThrow("plmnKey"))
                    }
                )
            }
        }
        val enbInfos = HashMap<Long, ArrayList<EnbInfo>>()
        // Area keys go in batches of 999 to stay under SQLite's bound-argument limit; with no
        // areas, chunked yields nothing and no eNB query runs.
        areaInfos.map { it.defaultKey }.chunked(999).forEach { keys ->
            database.query(inList("SELECT * FROM EnbInfo WHERE areaInfoKey IN (", keys.size), keys.toTypedArray()).use { c ->
                while (c.moveToNext()) {
                    val enbInfo = EnbInfo(
                        c.getInt(c.getColumnIndexOrThrow("enbId")),
                        c.getInt(c.getColumnIndexOrThrow("enbLatIndexDiff")),
                        c.getInt(c.getColumnIndexOrThrow("enbLonIndexDiff"))
                    ).apply {
                        areaInfoKey = c.getLong(c.getColumnIndexOrThrow("areaInfoKey"))
                        defaultKey = c.getLong(c.getColumnIndexOrThrow("defaultKey"))
                    }
                    // Groups eNBs under their area key; getOrPut creates the list on the first eNB
                    // seen for an area.
                    enbInfos.getOrPut(enbInfo.areaInfoKey) { ArrayList() }.add(enbInfo)
                }
            }
        }
        // Pairs each area with its eNBs in area order; an area with none gets an empty list, never
        // null.
        return areaInfos.mapTo(ArrayList()) { AreaInfoLocal(it, enbInfos[it.defaultKey] ?: ArrayList()) }
    }
}
