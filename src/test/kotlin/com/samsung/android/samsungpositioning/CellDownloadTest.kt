/*
 * Drives cell-database downloads end to end. Before each test, DownloadSupport starts a local
 * download server and stores location and telephony activation as on. clmTt pushes a CLM_TT intent
 * with a mode and hex data through LocationWorkScheduler. The tests then wait for the work and
 * inspect the server's recorded requests, the IPC frames sent back and the row counts of the local
 * tables. CellDownloadTest covers mode 12 requests: a first download, a cache hit, a stale cached
 * patch, undecodable hex and a Wi-Fi-only request.
 */
package com.samsung.android.samsungpositioning

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.ipc.LocationWorkScheduler
import app.ipc.SposLogger
import app.ipc.StatusStore
import app.renralix.patch.CellDatabaseHolder
import app.renralix.patch.DbHolder
import com.samsung.android.samsungpositioning.presentation.background.RenraLixDownloadWorker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import server.DownloadServer
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** The download server stand-in on the app's configured loopback address, and an enabled service. */
abstract class DownloadSupport : AppTest() {
    lateinit var server: DownloadServer

    @Before
    fun startServer() {
        StatusStore(context, SposLogger()).apply { storeLocationStatus(true); storeTtActivationStatus(true) }
        server = DownloadServer().start()
    }

    @After
    fun stopServer() = server.stop()

    fun clmTt(mode: Int, data: String) =
        LocationWorkScheduler.dispatchIntent(context, Intent("com.samsung.android.intent.action.CLM_TT")
            .putExtra("mode", mode).putExtra("data", data))

    /** A frame's payload as a little-endian buffer, after checking the chunk header's mode byte. */
    fun payload(frame: String, mode: Int): ByteBuffer {
        // Characters 8 to 13 must read the mode byte followed by 0001, which IpcTest shows to be
        // the first chunk's number.
        assertEquals("%02x0001".format(mode), frame.substring(8, 14))
        // The first 20 hex characters are the ten-byte header, so a 30-character frame yields 30 /
        // 2 - 10 = 5 payload bytes.
        val bytes = ByteArray(frame.length / 2 - 10) { frame.substring(20 + 2 * it, 22 + 2 * it).toInt(16).toByte() }
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
    }

    fun count(table: String): Int = offMain {
        // PlmnDb, AreaInfo and EnbInfo are read through DbHolder. Every other table, such as
        // PatchInfo or RenraLixReq, is read through CellDatabaseHolder.
        val db = (if (table in listOf("PlmnDb", "AreaInfo", "EnbInfo")) DbHolder.getInstance(context)
            else CellDatabaseHolder.getInstance(context)).openHelper.readableDatabase
        db.query("SELECT COUNT(*) FROM $table").use { it.moveToFirst(); it.getInt(0) }
    }
}

@RunWith(RobolectricTestRunner::class)
class CellDownloadTest : DownloadSupport() {
    /** Mode 12: LTE, [network] (0 Wi-Fi only, 1 any), NORMAL, CP build 4, sN 9, patches (lat, lon) of fcn 100 at version 1. */
    private fun smallRequest(network: Int, vararg patches: Pair<Int, Int>) = hex(128) {
        // The fixed header, in the field order of the comment above. put writes one byte, putShort
        // two and putInt four.
        put(1); put(network.toByte()); put(2); putInt(1); putInt(4); put(9); put(0); put(3); put(0)
        putShort(450); putShort(5); putShort(77); putInt(0); putShort(0); putInt(100)
        // One count byte, then one entry per patch: version 1, latitude and longitude as shorts,
        // and fcn 100.
        put(patches.size.toByte())
        patches.forEach { (lat, lon) -> putInt(1); putShort(lat.toShort()); putShort(lon.toShort()); putInt(100) }
    }

    /**
     * Reads the mode-2 answer in order: response type, a skipped short, 1, sN 9, a skipped int,
     * uP, the patch count, then each patch's fixed fields, its cell count and a data block stepped
     * over by its length.
     */
    private fun checkSmallAnswer(frame: String, rspType: Int, patches: Int) = payload(frame, 2).run {
        assertEquals(rspType, get().toInt())
        short; assertEquals(1, get().toInt()); assertEquals(9, get().toInt()); int
        assert(int > System.currentTimeMillis() / 1000) // uP: the first patch's, still ahead
        assertEquals(patches, short.toInt())
        repeat(patches) {
            assertEquals(1, get().toInt()); assertEquals(2, int); short; short; assertEquals(100, int)
            val cells = short.toInt(); val length = int
            assert(cells > 0 && length > 0)
            position(position() + length)
        }
        // Every byte must be consumed, so a wrong count or length fails here.
        assertEquals(0, remaining())
    }

    @Test
    fun cellRequestIsDownloadedStoredAndSent() {
        // Two uncached patches give one server call, one frame of response type 0 carrying both,
        // and two PatchInfo rows.
        clmTt(12, smallRequest(1, 0 to 0, 1 to 1))
        awaitWork()
        assertEquals(1, server.requests.size)
        assertEquals(1, frames().size)
        checkSmallAnswer(frames()[0], 0, 2)
        assertEquals(2, count("PatchInfo"))
    }

    @Test
    fun storedPatchesAreAnsweredFromTheCache() {
        clmTt(12, smallRequest(1, 0 to 0, 1 to 1))
        awaitWork()
        // Patch (1,1) was stored by the first run, so it is answered with response type 1 and no
        // second server call.
        clmTt(12, smallRequest(1, 1 to 1))
        awaitWork()
        assertEquals(1, server.requests.size)
        assertEquals(2, frames().size)
        checkSmallAnswer(frames()[1], 1, 1)
    }

    @Test
    fun staleCachedPatchSendsTheWholeRequest() {
        clmTt(12, smallRequest(1, 0 to 0, 0 to 1))
        awaitWork()
        // (0,1) has the larger patchKey: its uP goes into the past.
        offMain { CellDatabaseHolder.getInstance(context).openHelper.writableDatabase
            .execSQL("UPDATE PatchInfo SET uP = 1 WHERE patchKey = (SELECT MAX(patchKey) FROM PatchInfo)") }
        clmTt(12, smallRequest(1, 0 to 0, 0 to 1))
        awaitWork()
        // One stale patch makes the second server call list both patches again (d11 values 1 and
        // 2), not only the stale one.
        assertEquals(listOf(1, 2), server.requests[1]["d10"].map { it["d11"].asInt() })
        // Offset 13 is the patch count. The type byte, a short, two bytes, an int and uP fill
        // offsets 0 to 12.
        assertEquals(2, payload(frames()[1], 2).getShort(13).toInt())
    }

    @Test
    fun badHexSendsNothing() {
        // zz holds no hex digits, so no download starts and no frame is sent.
        clmTt(12, "01zz")
        awaitWork()
        assertEquals(emptyList<String>(), frames())
        assertEquals(0, server.requests.size)
    }

    @Test
    fun wifiOnlyRequestWaitsForTheWifiJob() {
        clmTt(12, smallRequest(0, 2 to 2))
        val workManager = WorkManager.getInstance(context)
        // Polls up to 500 times at 20 ms, idling the main looper, until every
        // RenraLixDownloadWorker run has finished.
        for (i in 0 until 500) { // awaitWork would wait for the Wi-Fi job too
            shadowOf(Looper.getMainLooper()).idle()
            val infos = workManager.getWorkInfosForUniqueWork("RenraLixDownloadWorker").get()
            if (infos.isNotEmpty() && infos.all { it.state.isFinished }) break
            Thread.sleep(20)
        }
        // The Wi-Fi-only request waits as enqueued unique work, is kept in RenraLixReq, and does
        // not reach the server yet.
        assertEquals(listOf(WorkInfo.State.ENQUEUED),
            workManager.getWorkInfosForUniqueWork("RenraLixDownloadWorkerWifi").get().map { it.state })
        assertEquals(1, count("RenraLixReq"))
        assertEquals(0, server.requests.size)
        // The job's constraints (unmetered, idle) never hold here: run the same worker on Wi-Fi.
        workManager.cancelUniqueWork("RenraLixDownloadWorkerWifi")
        // Makes the active network a connected Wi-Fi one, then runs the worker by hand with type
        // 1.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED))
        workManager.enqueue(OneTimeWorkRequestBuilder<RenraLixDownloadWorker>().setInputData(workDataOf("type" to 1)).build())
        awaitWork()
        // The stored request is downloaded once, removed from RenraLixReq and its patch stored,
        // and no frame is sent.
        assertEquals(1, server.requests.size)
        assertEquals(0, count("RenraLixReq"))
        assertEquals(1, count("PatchInfo"))
        assertEquals(emptyList<String>(), frames())
    }
}
