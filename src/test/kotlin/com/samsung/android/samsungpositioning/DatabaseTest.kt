package com.samsung.android.samsungpositioning

import app.ipc.SposLogger
import app.renralix.patch.AppModule
import app.renralix.patch.CellDatabaseHolder
import app.renralix.patch.DbHolder
import app.renralix.patch.KeyStoreCipher
import app.renralix.patch.PlmnAreaDao
import app.renralix.size.DatabaseSizeCalculator
import app.renralix.size.PolicyLocalDatabase
import com.samsung.android.samsungpositioning.data.mapper.renralix.RenraLixReqDataMapper
import com.samsung.android.samsungpositioning.data.model.celldbreq.PatchData
import com.samsung.android.samsungpositioning.data.model.celldbreq.local.PatchReq
import com.samsung.android.samsungpositioning.data.model.celldbreq.local.RenraLixReq
import com.samsung.android.samsungpositioning.data.model.celldbreq.local.RenraLixReqLocal
import com.samsung.android.samsungpositioning.data.model.celldbresp.local.PatchInfo
import com.samsung.android.samsungpositioning.data.model.litedbresp.local.AreaInfo
import com.samsung.android.samsungpositioning.data.model.litedbresp.local.AreaInfoLocal
import com.samsung.android.samsungpositioning.data.model.litedbresp.local.EnbInfo
import com.samsung.android.samsungpositioning.data.model.litedbresp.local.PlmnDb
import com.samsung.android.samsungpositioning.data.model.litedbresp.local.PlmnDbLocal
import com.samsung.android.samsungpositioning.data.model.pathhistory.PathPointData
import com.samsung.android.samsungpositioning.data.model.policy.PolicyData
import com.samsung.android.samsungpositioning.domain.model.renralix.RenraLixRequestType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

fun patchInfo(key: String, uP: Int, length: Int) =
    PatchInfo(key, 1, 100, null, uP, 3, 10, 20, length, true, null, byteArrayOf(1, 2, 3), 1)

fun renraLixReq(fcn: Int?) = RenraLixReq(
    sN = 7, model = "SM-X", apkVer = "1.0", reqType = 1, mcc = 450, mnc = 5, apVer = 2, cpVer = 3, policyVer = 4,
    tac = 5, gci = 6L, pci = null, fcn = fcn, encKey = 8L, utcKey = 9, request = 2, rat = "LTE", mode = 1,
    date = 1000L, isWifiJob = true, ipcVer = 1
)

fun policy(address: String) = PolicyData(1, 450, 5, 100, 2, address, 1, 1, 3600, 7, 60, false)

@RunWith(RobolectricTestRunner::class)
class DatabaseTest : AppTest() {
    private val key = "0123456789abcdefghijkl"

    @Test
    fun cellDatabaseKeepsPatchesAndPendingRequests() {
        val calculator = DatabaseSizeCalculator(CellDatabaseHolder.getInstance(context), RenraLixReqDataMapper(), SposLogger(), SposLogger())
        val patches = mutableListOf(PatchData(3, 0, 0, 100, 10, 20, key + "xx"), PatchData(3, 0, 0, 100, 11, 21, "other-patch-key-000000"))
        offMain {
            val dao = calculator.database.cellDao()
            dao.insertPatchInfos(listOf(patchInfo(key + "yy", Int.MAX_VALUE, 100)))
            dao.insertRenraLixReq(RenraLixReqLocal(renraLixReq(null), listOf(PatchReq(reqKey = -1, patchVersion = 3, encryptedLatIndex = 1, latIndex = 2, encryptedLonIndex = 3, lonIndex = 4, patchFcn = 5, patchKey = key))))
            // The cached patch answers the first entry (prefix match), which leaves the list.
            assertEquals(listOf(key + "yy"), dao.getPatchesForRequest(RenraLixRequestType.SMALL_REQUEST, patches).map { it.patchKey })
            assertEquals(listOf("other-patch-key-000000"), patches.map { it.patchKey })
            assertEquals(63 + 100, calculator.computeDatabaseSize(dao))

            val stored = dao.loadRenraLixReqs().single()
            assertEquals(renraLixReq(null).copy(defaultKey = stored.renraLixReq.defaultKey), stored.renraLixReq)
            assertEquals(key, stored.patchReqList.single().patchKey)
            assertEquals(stored.renraLixReq.defaultKey.toLong(), stored.patchReqList.single().reqKey)
            dao.deleteRenraLixReq(stored.renraLixReq.defaultKey)
            assertEquals(emptyList<RenraLixReqLocal>(), dao.loadRenraLixReqs())
            calculator.database.query("SELECT COUNT(*) FROM PatchReq", null).use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
        }
    }

    @Test
    fun stalePatchBumpsTheRequestedVersion() {
        val dao = CellDatabaseHolder.getInstance(context).cellDao()
        val patches = mutableListOf(PatchData(3, 0, 0, 100, 10, 20, key + "xx"))
        offMain {
            dao.insertPatchInfos(listOf(patchInfo(key + "yy", 1, 100)))
            assertEquals(emptyList<PatchInfo>(), dao.getPatchesForRequest(RenraLixRequestType.SMALL_REQUEST, patches))
        }
        assertEquals(4L, patches.single().patchVersion)
    }

    private fun plmn(mnc: Int, timestamp: Long, vararg areaCodes: Int) = PlmnDbLocal(
        PlmnDb(450, mnc, 1, 99, true, 0, areaCodes.size, timestamp),
        areaCodes.map { AreaInfoLocal(AreaInfo(it, 1, 2, 3, 2), listOf(EnbInfo(it * 10, 1, 1), EnbInfo(it * 10 + 1, 2, 2))) }
    )

    @Test
    fun liteDatabaseSavesLoadsAndTrimsPlmns() {
        val dao = DbHolder.getInstance(context).liteDao()
        val first = plmn(5, 1000, 11, 12)
        offMain {
            PlmnAreaDao.saveLocalPlmns(dao, listOf(first, plmn(6, 2000, 21), plmn(7, 3000, 31)))
            val loaded = PlmnAreaDao.loadPlmnWithAreas(dao, first.plmnDb.plmn, listOf(12))!!
            assertEquals(first.plmnDb.copy(numAreaInfo = 1), loaded.plmnDb)
            assertEquals(listOf(first.areaInfoList[1]), loaded.areaInfoList)
            assertEquals(3 * 39L + 4 * 34 + 8 * 28, dao.estimateSize())

            // 40 % of three PLMNs is one: the oldest goes, with its areas and eNBs.
            PlmnAreaDao.trimOldPlmns(dao)
            assertNull(dao.findPlmnDb(first.plmnDb.plmn))
            assertEquals(2 * 39L + 2 * 34 + 4 * 28, dao.estimateSize())
        }
    }

    @Test
    fun pathHistoryDatabaseStoresTrimsAndQueriesPoints() {
        val database = AppModule.createPathHistoryDatabase(context, KeyStoreCipher(SposLogger()))!!
        assertSame(database, AppModule.createPathHistoryDatabase(context, KeyStoreCipher(SposLogger())))
        val dao = database.pathHistoryDao()
        offMain {
            dao.insert((1..3).map { PathPointData(timestamp = it * 1000L, latitude = 37.0 + it, longitude = 127.0, accuracy = 5f) })
            assertEquals(1, dao.deleteOldest(1))
            dao.query("SELECT timestamp, latitude FROM PathHistory WHERE timestamp >= ? ORDER BY timestamp", arrayOf("2000")).use {
                val rows = ArrayList<Pair<Long, Double>>()
                while (it.moveToNext()) rows.add(it.getLong(0) to it.getDouble(1))
                assertEquals(listOf(2000L to 39.0, 3000L to 40.0), rows)
            }
        }
    }

    @Test
    fun policyDatabaseKeepsOnePolicy() {
        val policies = PolicyLocalDatabase(AppModule.createPolicyDatabase(context, KeyStoreCipher(SposLogger())))
        offMain {
            assertNull(policies.getPolicy())
            policies.savePolicy(policy("https://a.example"))
            policies.savePolicy(policy("https://b.example"))
            assertEquals(policy("https://b.example"), policies.getPolicy())
        }
    }
}
