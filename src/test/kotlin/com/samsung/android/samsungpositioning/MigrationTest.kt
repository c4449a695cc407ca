/*
 * Checks that database files left in an older layout still open with their rows after the app's
 * migrations run. Each test writes a plain SQLite file under the database's name with raw SQL and
 * a version number, then opens it through the app's holder or factory and reads the result off the
 * main thread. The two cell tests share the same old request and patch rows, but the second omits
 * PatchInfo so that its migration fails. AppTest closes and forgets the holders after each test,
 * so every test opens its file afresh.
 */
package com.samsung.android.samsungpositioning

import android.database.sqlite.SQLiteDatabase
import app.ipc.SposLogger
import app.renralix.patch.AppModule
import app.renralix.patch.CellDatabaseHolder
import app.renralix.patch.DbHolder
import app.renralix.patch.KeyStoreCipher
import app.renralix.patch.PlmnAreaDao
import app.renralix.size.PolicyLocalDatabase
import com.samsung.android.samsungpositioning.data.model.celldbreq.PatchData
import com.samsung.android.samsungpositioning.domain.model.renralix.RenraLixRequestType
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each database opened through the app's builder from an old file with rows. */
@RunWith(RobolectricTestRunner::class)
class MigrationTest : AppTest() {

    /**
     * The databases directory may not exist yet, so it is created first. Setting version writes
     * SQLite's user_version, which is the number Room compares with its own to choose the
     * migrations to run.
     */
    private fun oldFile(name: String, version: Int, vararg sql: String) {
        val file = context.getDatabasePath(name).apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            sql.forEach { db.execSQL(it) }
            db.version = version
        }
    }

    /**
     * The CREATE and the INSERT share this list so that their 23 columns stay in one order,
     * matching the 23 values that follow the key in the INSERT below.
     */
    private val reqColumns = "sN, model, apkVer, reqType, dbType, patchClass, mcc, mnc, apVer, cpVer, policyVer, tac, gci, pci, fcn, " +
        "encKey, utcKey, request, rat, mode, date, isWifiJob, ipcVer"
    private val oldRequest = "CREATE TABLE RenraLixReqDataModel (defaultKey INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, $reqColumns)"
    private val oldPatchInfo = "CREATE TABLE PatchInfo (patchKey TEXT NOT NULL PRIMARY KEY, patchClass INTEGER, fcn INTEGER, channel INTEGER, " +
        "uP INTEGER, patchVersion INTEGER, patchLatIndex INTEGER, patchLonIndex INTEGER, patchLength INTEGER, updated INTEGER, rat INTEGER, " +
        "cellsByte BLOB, cellsSize INTEGER)"
    private val key = "0123456789abcdefghijkl"
    /**
     * The Patch row points at request 5 through reqKey and carries d12 = 11 and d13 = 13, which
     * are read back later as the encrypted lat and lon indices.
     */
    private val oldPatches = arrayOf(
        "CREATE TABLE Patch (defaultKey INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, reqKey INTEGER, patchVersion INTEGER, d12 INTEGER, " +
            "latIndex INTEGER, d13 INTEGER, lonIndex INTEGER, patchFcn INTEGER, patchKey TEXT)",
        "INSERT INTO RenraLixReqDataModel (defaultKey, $reqColumns) VALUES (5, 7, 'SM-X', '1.0', 1, 3, 0, 450, 5, 2, 3, 4, 5, 6, NULL, NULL, 8, 9, 2, 'LTE', 1, 1000, 1, 1)",
        "INSERT INTO Patch VALUES (1, 5, 3, 11, 2, 13, 4, 5, '$key')"
    )

    @Test
    fun cellDatabaseMigratesRequestsAndPatches() {
        // The PatchInfo row has a NULL cellsByte and uP at Int.MAX_VALUE. The extra TtPolData
        // table must be gone after migration.
        oldFile(
            "spos_renralix_db", 1, oldRequest, oldPatchInfo, *oldPatches, "CREATE TABLE TtPolData (ttpMcc INTEGER)",
            "INSERT INTO PatchInfo VALUES ('${key}yy', 1, 100, NULL, ${Int.MAX_VALUE}, 3, 10, 20, 100, 1, NULL, NULL, 0)"
        )
        val dao = CellDatabaseHolder.getInstance(context).cellDao()
        // Room opens the file, and so migrates it from version 1, on the first DAO call made
        // inside this block.
        offMain {
            val request = dao.loadRenraLixReqs().single()
            assertEquals(renraLixReq(null).copy(defaultKey = 5), request.renraLixReq)
            assertEquals(listOf(11 to 13), request.patchReqList.map { it.encryptedLatIndex to it.encryptedLonIndex })
            // A lookup with the old key returns one patch, and its NULL cells column comes back as
            // an empty array rather than null.
            val patch = dao.getPatchesForRequest(RenraLixRequestType.SMALL_REQUEST, mutableListOf(PatchData(3, 0, 0, 100, 1, 2, key))).single()
            assertArrayEquals(ByteArray(0), patch.cellsByte)
            dao.database.query("SELECT name FROM sqlite_master WHERE name = 'TtPolData'", null).use { assertEquals(0, it.count) }
        }
    }

    @Test
    fun brokenCellDatabaseFallsBackToEmptyTables() {
        // Without PatchInfo the migration fails after PatchReq was filled.
        oldFile("spos_renralix_db", 1, oldRequest, *oldPatches)
        val dao = CellDatabaseHolder.getInstance(context).cellDao()
        offMain {
            // Neither the requests nor the PatchReq rows written before the failure remain, so the
            // fallback leaves empty tables instead of a half-migrated file.
            assertEquals(0, dao.loadRenraLixReqs().size)
            dao.database.query("SELECT * FROM PatchReq", null).use { assertEquals(0, it.count) }
        }
    }

    @Test
    fun liteDatabaseMigratesPlmnsWithAreas() {
        // Areas 3 and 4 belong to the one PLMN. The single EnbInfo row has areaInfoKey 4, which is
        // the area with code 12, so only that area owns an eNB.
        oldFile(
            "spos_lite_db", 1,
            "CREATE TABLE PlmnDb (plmn TEXT PRIMARY KEY, mcc INTEGER, mnc INTEGER, dbVersion INTEGER, expiryDate INTEGER, updated INTEGER, " +
                "responseType INTEGER, numAreaInfo INTEGER, timestamp INTEGER)",
            "CREATE TABLE AreaInfo (defaultKey INTEGER PRIMARY KEY AUTOINCREMENT, plmnKey TEXT, areaCode INTEGER, areaLatIndex INTEGER, " +
                "areaLonIndex INTEGER, areaClass INTEGER, numEnbInfo INTEGER)",
            "CREATE TABLE EnbInfo (areaInfoKey INTEGER, defaultKey INTEGER PRIMARY KEY AUTOINCREMENT, enbId INTEGER, enbLatIndexDiff INTEGER, enbLonIndexDiff INTEGER)",
            "INSERT INTO PlmnDb VALUES ('01c20005', 450, 5, 1, 99, 0, 0, 2, 1000)",
            "INSERT INTO AreaInfo VALUES (3, '01c20005', 11, 1, 2, 3, 1), (4, '01c20005', 12, 1, 2, 3, 1)",
            "INSERT INTO EnbInfo VALUES (4, 9, 120, 1, 1)"
        )
        val dao = DbHolder.getInstance(context).liteDao()
        offMain {
            // Asking for code 12 alone returns just that area with its eNB 120, and the stored
            // timestamp 1000 reads back as a Long.
            val plmn = PlmnAreaDao.loadPlmnWithAreas(dao, "01c20005", listOf(12))!!
            assertEquals(listOf(12 to listOf(120)), plmn.areaInfoList.map { area -> area.areaInfo.areaCode to area.enbInfoList.map { it.enbId } })
            assertEquals(1000L, plmn.plmnDb.timestamp)
        }
    }

    @Test
    fun pathHistoryMigrationDropsIncompletePoints() {
        // The second point has NULL accuracy, so only point 1, with timestamp 1000, may survive
        // the migration.
        oldFile(
            "oPathDb.db", 2,
            "CREATE TABLE PathHistory (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, latitude REAL, longitude REAL, accuracy REAL)",
            "INSERT INTO PathHistory VALUES (1, 1000, 37.5, 127.0, 5.0), (2, 2000, 37.6, 127.1, NULL)"
        )
        val dao = AppModule.createPathHistoryDatabase(context, KeyStoreCipher(SposLogger()))!!.pathHistoryDao()
        offMain {
            dao.query("SELECT id, timestamp FROM PathHistory", null).use {
                assertEquals(1, it.count)
                it.moveToFirst()
                assertEquals(1000L, it.getLong(1))
            }
        }
    }

    @Test
    fun policyDatabaseMigratesTheOldPolicy() {
        // One row in the old single-table policy layout, which getPolicy must return after
        // migration.
        oldFile(
            "encrypted_spos_ttpol_db", 1,
            "CREATE TABLE TtPolData (ttpMcc INTEGER, ttpMnc INTEGER, ttpTime INTEGER, ttpVer INTEGER, ttpPSAddr TEXT, ttpAct INTEGER, " +
                "ttpActVer INTEGER, ttpNxPolUp INTEGER, ttpSupRat INTEGER, ttpWdog INTEGER, ttpServerRedirect INTEGER)",
            "INSERT INTO TtPolData VALUES (450, 5, 100, 2, 'https://a.example', 1, 1, 3600, 7, 60, 0)"
        )
        val policies = PolicyLocalDatabase(AppModule.createPolicyDatabase(context, KeyStoreCipher(SposLogger())))
        offMain { assertEquals(policy("https://a.example"), policies.getPolicy()) }
    }
}
