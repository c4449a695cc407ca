/*
 * Drives SpManager through raw transactions and checks both what clients get back and which frames
 * reach the modem output. Connecting sends modeStatus(15) and schedules a job, and disconnecting
 * the last client sends modeStatus(0). Location-update requests retune the modem to the smallest
 * interval and distance still registered, while path records and path notifications send start and
 * stop commands. Other tests fix the replies to the remaining codes, the argument checks and their
 * messages, the behaviour with location off, and the cleanup after a binder dies.
 */
package com.samsung.android.samsungpositioning

import android.app.PendingIntent
import android.app.job.JobScheduler
import android.content.Intent
import android.os.IBinder
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBinder

@RunWith(RobolectricTestRunner::class)
class ServiceTest : ServiceAppTest() {
    /**
     * Every call uses the same request code and action, so the PendingIntent removed by
     * transaction 10 equals the one registered by transaction 9.
     */
    private fun pendingIntent() = PendingIntent.getBroadcast(context, 0, Intent("test.PATH"), PendingIntent.FLAG_MUTABLE)

    @Test
    fun connectAndDisconnectStartAndIdleTheModem() {
        val cb = callback()
        connect(cb)
        awaitWork()
        assertEquals(listOf(1), cb.codes)
        assertEquals(listOf(modeStatus(15)), frames())
        assertTrue(context.getSystemService(JobScheduler::class.java)!!.allPendingJobs.any { it.id == 206 })

        disconnect(cb)
        awaitWork()
        assertEquals(listOf(modeStatus(15), modeStatus(0)), frames())
    }

    @Test
    fun disabledServiceAnswersStatus2AndRejectsRequests() {
        // Location is turned off after the service was created, so the service must read the
        // setting when each call arrives.
        setLocationEnabled(false)
        val cb = callback()
        connect(cb)
        assertEquals(listOf(2), cb.codes)
        val e = assertThrows(IllegalStateException::class.java) { requestRecord(300) }
        assertEquals("SamsungPositioning is not enabled", e.message)
        assertThrows(IllegalStateException::class.java) { requestUpdates(10_000, 0, listener()) }
        awaitWork()
        assertEquals(emptyList<String>(), frames())
    }

    @Test
    fun locationUpdatesRetuneTheModem() {
        connect(callback())
        val first = listener()
        val second = listener()
        // Trace of the minimums: the first request sets (60_000, 50). The second at (120_000, 100)
        // lowers neither minimum, while the second at (120_000, 10) lowers the distance to give
        // (60_000, 10). Removing the first leaves (120_000, 10), and removing the second leaves
        // nothing, which is sent as (0, 0).
        requestUpdates(60_000, 50, first)
        requestUpdates(120_000, 100, second) // tightens neither minimum: nothing sent
        requestUpdates(120_000, 10, second)
        removeUpdates(first)
        removeUpdates(second)
        awaitWork()
        assertEquals(listOf(modeStatus(15), apControl(60_000, 50), apControl(60_000, 10),
            apControl(120_000, 10), apControl(0, 0)), frames())
    }

    @Test
    fun pathRecordsAreKeptPerPackageAndRestartedOnConnect() {
        val cb = callback()
        connect(cb)
        requestRecord(300)
        assertTrue(spManager.sharedPreferencesUtility.prefs.getString("path_certs", "")!!.contains("com.example.client"))
        disconnect(cb) // the record outlives the client: no mode status 1
        // With the in-memory map cleared, the record seen after reconnecting can only come from
        // path_certs.
        spManager.recordManager.pathRecordMap.clear()
        connect(cb) // first client again: the record is read back from path_certs
        // Code 8, sent with no arguments, produces the final pathCommand(0, 0, 0).
        transact(8)
        awaitWork()
        assertEquals(listOf(modeStatus(15), pathCommand(0, 1, 300), modeStatus(15), pathCommand(0, 1, 300),
            pathCommand(0, 0, 0)), frames())
    }

    @Test
    fun pathNotificationsSendTheirMinimumAndStop() {
        connect(callback())
        transact(9) { writeInt(1); pendingIntent().writeToParcel(this, 0); writeInt(500) }
        transact(10) { writeInt(1); pendingIntent().writeToParcel(this, 0) }
        awaitWork()
        assertEquals(listOf(modeStatus(15), pathCommand(1, 1, 500), pathCommand(1, 0, 0)), frames())
    }

    @Test
    fun otherTransactionsAnswerAsWritten() {
        // Codes 1, 11 and 12 each reply with an int, code 2 replies with nothing, and code 13
        // throws UnsupportedOperationException back through the reply.
        assertEquals(1, transact(1).readInt())
        assertEquals(0, transact(2) { writeInt(7) }.dataAvail())
        assertEquals(0, transact(11) { writeDouble(1.0); writeDouble(2.0); writeInt(1); writeInt(2); writeInt(3) }.readInt())
        assertEquals(0, transact(12) { writeInt(4) }.readInt())
        assertThrows(UnsupportedOperationException::class.java) {
            transact(13) { writeDouble(1.0); writeDouble(2.0); writeDouble(3.0); writeStrongBinder(listener()) }
        }
        // Binder itself answers INTERFACE_TRANSACTION with the descriptor string, so the data
        // needs no token.
        val reply = android.os.Parcel.obtain()
        service.transact(IBinder.INTERFACE_TRANSACTION, android.os.Parcel.obtain(), reply, 0)
        assertEquals("com.samsung.android.samsungpositioning.ISamsungPositioning", reply.readString())
    }

    @Test
    fun invalidCallsAreRejectedAsWritten() {
        fun rejected(block: () -> Unit) = assertThrows(IllegalArgumentException::class.java, block).message
        assertEquals("Need IServiceStatusCallback", rejected { connect(null) })
        assertEquals("packageName shouldn't be null", rejected { connect(callback(), null) })
        // minTime 9_999 is one below its lower bound and minDistance 100_001 is one above its
        // upper bound. requestRecord has a higher floor of 100, so 99 fails.
        assertEquals("minTime in millisecond needs to be between 10000 and 86400000", rejected { requestUpdates(9_999, 0, listener()) })
        assertEquals("minDistance in meter needs to be between 0 and 100000", rejected { requestUpdates(10_000, 100_001, listener()) })
        assertEquals("only mode 0 supported", rejected { requestUpdates(10_000, 0, listener(), mode = 1) })
        assertEquals("minDistance in meter needs to be between 100 and 100000", rejected { requestRecord(99) })
        assertEquals("Need PendingIntent", rejected { transact(9) { writeInt(0); writeInt(10) } })
        assertThrows(SecurityException::class.java) { transact(1, token = "other.Interface") }
    }

    @Test
    fun deadClientAndListenerAreRemoved() {
        val cb = callback()
        val l = listener()
        connect(cb)
        requestUpdates(10_000, 0, l)
        // Calling binderDied on the linked recipient imitates the listener's process dying.
        // single() also checks that exactly one recipient was linked.
        Shadow.extract<ShadowBinder>(l).deathRecipients.single().binderDied()
        shadowOf(Looper.getMainLooper()).idle()
        Shadow.extract<ShadowBinder>(cb).deathRecipients.single().binderDied()
        shadowOf(Looper.getMainLooper()).idle()
        awaitWork()
        // The listener's death sends apControl(0, 0) because no updates remain, and the client's
        // death sends modeStatus(0). Both leave the registries empty.
        assertEquals(listOf(modeStatus(15), apControl(10_000, 0), apControl(0, 0), modeStatus(0)), frames())
        assertTrue(spManager.recordManager.locationReportMap.isEmpty())
        assertEquals(0, spManager.recordManager.getClientNumber())
    }
}
