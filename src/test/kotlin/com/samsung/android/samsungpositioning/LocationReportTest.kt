/*
 * Feeds location reports to registered listeners, both as CLM_TT mode 0 intents through the
 * receiver and as SNLP broadcasts. Checks delivery, holding back by interval and distance, and bad
 * data.
 */
package com.samsung.android.samsungpositioning

import android.content.Intent
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocationReportTest : ServiceAppTest() {
    /** CLM_TT mode 0 data: tag, length 4, one skipped byte, then the value little-endian. */
    private fun report(lat: Double, lon: Double, accuracy: Int): Intent {
        // Accuracy 12 gives 060400 then 0c000000. Latitude 37.5 scaled by 20000 is 750000, written
        // b0710b00.
        fun field(tag: Int, value: Int) = "%02x0400".format(tag) +
            (0..3).joinToString("") { "%02x".format((value shr (8 * it)) and 0xff) }
        val data = field(1, (lat * 20000).toInt()) + field(2, (lon * 20000).toInt()) + field(6, accuracy)
        return Intent("com.samsung.android.intent.action.CLM_TT").putExtra("mode", 0).putExtra("data", data)
    }

    private fun send(intent: Intent) {
        SpServiceReceiver().onReceive(context, intent)
        awaitWork()
    }

    private fun workStates() =
        WorkManager.getInstance(context).getWorkInfosByTag("PositionUpdateWorker").get().map { it.state }

    @Test
    fun locationReportReachesTheListener() {
        connect(callback())
        val l = listener()
        requestUpdates(10_000, 0, l)
        send(report(37.5, 127.0, 12))
        // Code 1, with latitude 37.5, longitude 127.0 and accuracy 12 read back from the scaled
        // report.
        assertEquals(listOf(1), l.codes)
        val location = l.locations.single()
        assertEquals(37.5, location.latitude, 0.0)
        assertEquals(127.0, location.longitude, 0.0)
        assertEquals(12f, location.accuracy)
    }

    @Test
    fun snlpBroadcastReachesTheListenerWhileOneIsRegistered() {
        connect(callback())
        val l = listener()
        requestUpdates(10_000, 0, l)
        // The SNLP action is handled only while a listener is registered. After removeUpdates, no
        // PositionUpdateWorker beyond the first may exist.
        context.sendBroadcast(report(37.5, 127.0, 12).setAction("com.samsung.android.intent.action.SNLP"))
        awaitWork()
        assertEquals(listOf(1), l.codes)
        removeUpdates(l)
        context.sendBroadcast(report(37.5, 127.0, 12).setAction("com.samsung.android.intent.action.SNLP"))
        awaitWork()
        assertEquals(emptyList<WorkInfo.State>(), workStates().drop(1))
    }

    @Test
    fun listenerIsHeldBackByItsIntervalAndDistance() {
        connect(callback())
        val byInterval = listener()
        val byDistance = listener()
        requestUpdates(60_000, 0, byInterval)
        requestUpdates(10_000, 1_000, byDistance)
        send(report(37.5, 127.0, 12))
        // Moves each report's last update 7 s back instead of waiting.
        spManager.recordManager.locationReportMap.values.forEach { it.lastLocationUpdate!!.time = System.currentTimeMillis() - 7_000 }
        send(report(37.5001, 127.0, 12)) // 7 s and about 11 m later
        // 7 s is below the 60 s interval and about 11 m is below the 1000 m distance, so each
        // listener keeps only its first location.
        assertEquals(1, byInterval.locations.size)
        assertEquals(1, byDistance.locations.size)
    }

    @Test
    fun badLocationDataFails() {
        connect(callback())
        val l = listener()
        requestUpdates(10_000, 0, l)
        // The data does not follow the tag, length 4 layout, so the work fails and the listener
        // gets no code.
        send(Intent("com.samsung.android.intent.action.CLM_TT").putExtra("mode", 0).putExtra("data", "0905000000000000"))
        assertEquals(listOf(WorkInfo.State.FAILED), workStates())
        assertEquals(emptyList<Int>(), l.codes)
    }
}
