/*
 * Exercises the path-history flow from the intent to the stored rows. A CLM_TT intent in mode 7
 * carries a hex payload through LocationWorkScheduler to work tagged PathHistoryWorker; that work
 * stores type 0 points in the path-history database and sends type 1 points to registered
 * PendingIntents. Stored points are read through PathHistoryProvider, and each provider query also
 * produces a path-record frame. awaitWork runs the jobs and the main looper, so that work states,
 * rows and modem frames are checked only once the work has finished.
 */
package com.samsung.android.samsungpositioning

import android.app.PendingIntent
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.ipc.LocationWorkScheduler
import app.ipc.SposLogger
import app.renralix.patch.AppModule
import app.renralix.patch.KeyStoreCipher
import com.samsung.android.samsungpositioning.data.model.pathhistory.PathPointData
import com.samsung.android.samsungpositioning.presentation.PathHistoryProvider
import operation.PathHistoryOperation.Companion.MAX_ROWS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PathHistoryTest : ServiceAppTest() {
    private val authority = "com.samsung.android.samsungpositioning.pathhistory"
    private val uri = Uri.parse("content://$authority/PathHistory")

    @Before
    fun setUpProvider() {
        Robolectric.setupContentProvider(PathHistoryProvider::class.java, authority)
    }

    /** A mode-7 payload: type byte, point count, then seconds, lat and lon (x20000) and accuracy per point. */
    private fun payload(type: Int, vararg points: IntArray) = hex(3 + 14 * points.size) {
        put(type.toByte()).putShort(points.size.toShort())
        points.forEach { putInt(it[0]).putInt(it[1]).putInt(it[2]).putShort(it[3].toShort()) }
    }

    private fun pathHistoryIntent(data: String) = Intent("com.samsung.android.intent.action.CLM_TT")
        .putExtra("mode", 7).putExtra("data", data)

    /**
     * single() fails unless exactly one work item has the tag, so tests call this only after
     * dispatching one path-history intent.
     */
    private fun workState() =
        WorkManager.getInstance(context).getWorkInfosByTag("PathHistoryWorker").get().single().state

    @Test
    fun storedPointsAreQueriedWithSelectionArgs() {
        LocationWorkScheduler.dispatchIntent(context, pathHistoryIntent(
            payload(0, intArrayOf(1_000, 750_000, 2_540_000, 12), intArrayOf(2_000, 760_000, 2_560_000, 5))
        ))
        awaitWork()
        assertEquals(WorkInfo.State.SUCCEEDED, workState())
        val framesBefore = frames().size

        // The selection keeps timestamps of at least 1_500_000 ms. That drops the first point
        // (1_000 s = 1_000_000 ms) and keeps the second (2_000 s = 2_000_000 ms), whose
        // coordinates are 760_000 / 20000 = 38.0 and 2_560_000 / 20000 = 128.0.
        val rows = offMain {
            context.contentResolver.query(uri, null, "timestamp >= ?", arrayOf("1500000"), "timestamp ASC")!!.use {
                generateSequence { if (it.moveToNext()) listOf(
                    it.getLong(it.getColumnIndexOrThrow("timestamp")),
                    it.getDouble(it.getColumnIndexOrThrow("latitude")),
                    it.getDouble(it.getColumnIndexOrThrow("longitude")),
                    it.getFloat(it.getColumnIndexOrThrow("accuracy"))
                ) else null }.toList()
            }
        }
        assertEquals(listOf(listOf(2_000_000L, 38.0, 128.0, 5f)), rows)
        // Each query first asks the modem for a PATH_RECORD update.
        awaitWork()
        assertEquals(listOf(pathCommand(0, 2, 0)), frames().drop(framesBefore))
    }

    @Test
    fun storeDropsTheOldestRowsAboveTheLimit() {
        // The table is filled to exactly MAX_ROWS rows, with timestamps 1000, 2000 and so on up to
        // MAX_ROWS × 1000 ms, before the worker stores one more point.
        val dao = AppModule.createPathHistoryDatabase(context, KeyStoreCipher(SposLogger()))!!.pathHistoryDao()
        offMain { dao.insert((1..MAX_ROWS).map { PathPointData(timestamp = it * 1000L, latitude = 37.0, longitude = 127.0, accuracy = 5f) }) }
        LocationWorkScheduler.dispatchIntent(context, pathHistoryIntent(payload(0, intArrayOf(20_000, 750_000, 2_540_000, 12))))
        awaitWork()
        offMain {
            dao.query("SELECT COUNT(*), MIN(timestamp) FROM PathHistory", null).use {
                it.moveToFirst()
                // After the store, the count is still MAX_ROWS and the smallest timestamp is 2000,
                // so exactly the oldest row (1000) was removed to make room.
                assertEquals(listOf(MAX_ROWS.toLong(), 2000L), listOf(it.getLong(0), it.getLong(1)))
            }
        }
    }

    @Test
    fun badDataEndsAsFailure() {
        // "00zz" is not valid hex, so the payload cannot be decoded and the work must end as
        // FAILED.
        LocationWorkScheduler.dispatchIntent(context, pathHistoryIntent("00zz"))
        awaitWork()
        assertEquals(WorkInfo.State.FAILED, workState())
    }

    @Test
    fun nullSelectionReturnsNull() {
        assertNull(offMain { context.contentResolver.query(uri, null, null, null, null) })
    }

    @Test
    fun failedQueryReturnsNull() {
        // An unknown column makes the query fail inside the provider, which returns null instead
        // of throwing to the caller.
        assertNull(offMain { context.contentResolver.query(uri, null, "nosuchcolumn = 1", null, null) })
        awaitWork() // the query's PATH_RECORD command
    }

    @Test
    fun emptyNotificationEndsAsFailure() {
        LocationWorkScheduler.dispatchIntent(context, pathHistoryIntent(payload(1)))
        awaitWork()
        assertEquals(WorkInfo.State.FAILED, workState())
    }

    @Test
    fun pathNotificationReachesPendingIntent() {
        val pendingIntent = PendingIntent.getBroadcast(
            context, 0, Intent("test.PATH"), PendingIntent.FLAG_MUTABLE
        )
        connect(callback())
        // Transaction 9 registers the PendingIntent. The leading 1 marks it as present
        // (ServiceTest shows that 0 is rejected), and the trailing 10 appears later in
        // pathCommand(1, 1, 10).
        transact(9) { writeInt(1); pendingIntent.writeToParcel(this, 0); writeInt(10) }

        LocationWorkScheduler.dispatchIntent(context, pathHistoryIntent(payload(1, intArrayOf(1_000, 750_000, 2_540_000, 12))))
        awaitWork()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(WorkInfo.State.SUCCEEDED, workState())
        assertTrue(pathCommand(1, 1, 10) in frames())
        val sent = shadowOf(context as android.app.Application).broadcastIntents.single { it.action == "test.PATH" }
        // The single point's scaled values come back as 37.5 and 127.0 degrees, and its 1_000
        // seconds come back as 1_000_000 ms.
        val location = sent.getParcelableExtra("location", Location::class.java)!!
        assertEquals(37.5, location.latitude, 0.0)
        assertEquals(127.0, location.longitude, 0.0)
        assertEquals(1_000_000L, location.time)
    }
}
