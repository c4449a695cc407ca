/*
 * Checks how location-mode and activation changes, the location monitor job, the broadcast
 * receiver and the WorkManager failure callback affect clients, modem frames, stored settings and
 * scheduled jobs. Status changes go through LocationWorkScheduler and show up as SpConditionWorker
 * work. Each test awaits the work, then compares the client callback codes and the frames sent, in
 * order.
 */
package com.samsung.android.samsungpositioning

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Intent
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.ipc.LocationWorkScheduler
import com.samsung.android.samsungpositioning.presentation.SamsungPositioningApplication
import com.samsung.android.samsungpositioning.presentation.background.LocationMonitorJobService
import com.samsung.android.samsungpositioning.presentation.background.SpConditionWorker
import observer.JobState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import positioning.service.WorkManagerCleanupCallback
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ConditionTest : ServiceAppTest() {
    private val jobScheduler get() = context.getSystemService(JobScheduler::class.java)!!
    private fun locationModeChanged() =
        LocationWorkScheduler.dispatchIntent(context, Intent("sec.intent.action.LOCATION_MODE_STATUS"))
    private fun conditionStates() =
        WorkManager.getInstance(context).getWorkInfosByTag("SpConditionWorker").get().map { it.state }

    @Test
    fun enablingTellsClientsAndRestartsStoredRecords() {
        setLocationEnabled(false)
        val cb = callback()
        connect(cb)
        // Stores a path certificate for one client at 400 m, which the enable step restarts as a
        // path record.
        spManager.sharedPreferencesUtility.prefs.edit()
            .putString("path_certs", """[{"packageName":"com.example.client","distance":400}]""").commit()
        setLocationEnabled(true)
        locationModeChanged()
        awaitWork()
        // Connecting while location is off gives 2 and enabling gives 1. The frames are the mode
        // status followed by the restarted path command.
        assertEquals(listOf(2, 1), cb.codes)
        assertEquals(listOf(modeStatus(15), pathCommand(0, 1, 400)), frames())
    }

    @Test
    fun disablingTellsClientsAndStopsTheModem() {
        val cb = callback()
        connect(cb)
        requestRecord(300)
        requestUpdates(10_000, 20, listener())
        setLocationEnabled(false)
        locationModeChanged()
        awaitWork()
        // After the three frames sent while enabled, disabling stops the path record and AP
        // updates before the mode status drops to 0.
        assertEquals(listOf(1, 2), cb.codes)
        assertEquals(listOf(modeStatus(15), pathCommand(0, 1, 300), apControl(10_000, 20),
            pathCommand(0, 0, 0), apControl(0, 0), modeStatus(0)), frames())
    }

    @Test
    fun unchangedStatusSendsNothing() {
        val cb = callback()
        connect(cb)
        awaitWork()
        LocationWorkScheduler.sendTtActStatus(context, true)
        awaitWork()
        // Repeating the same activation status leaves one succeeded SpConditionWorker, no new
        // client code and no frame after modeStatus(15).
        assertEquals(listOf(WorkInfo.State.SUCCEEDED), conditionStates())
        assertEquals(listOf(1), cb.codes)
        assertEquals(listOf(modeStatus(15)), frames())
    }

    @Test
    fun unknownActionFailsAndStoresNothing() {
        val request = OneTimeWorkRequestBuilder<SpConditionWorker>()
            .setInputData(workDataOf("action" to "sec.intent.action.OTHER")).build()
        WorkManager.getInstance(context).enqueue(request)
        awaitWork()
        // An action the worker does not know fails the work before any location mode status is
        // stored.
        assertEquals(WorkInfo.State.FAILED, WorkManager.getInstance(context).getWorkInfoById(request.id).get()!!.state)
        assertFalse(spManager.sharedPreferencesUtility.prefs.contains("locationModeStatus"))
    }

    @Test
    fun locationMonitorJobRechecksTheModeAndReschedules() {
        LocationWorkScheduler.dispatchAction(context, "com.samsung.android.intent.action.LOCATION_MONITOR_FIRST_TIME")
        // The first-time action schedules job 206 on LocationMonitorJobService, triggered by one
        // content URI. Cancelling it lets the test see the service schedule it again.
        val job = jobScheduler.getPendingJob(206)!!
        assertEquals(LocationMonitorJobService::class.java.name, job.service.className)
        assertEquals(1, job.triggerContentUris!!.size)
        jobScheduler.cancel(206)

        val controller = Robolectric.buildService(LocationMonitorJobService::class.java).create()
        assertEquals(JobState.RUNNING, LocationMonitorJobService.jobState.value)
        // Returning false tells JobScheduler nothing keeps running; the recheck appears as a
        // succeeded SpConditionWorker.
        assertFalse(controller.get().onStartJob(null))
        awaitWork()
        assertEquals(listOf(WorkInfo.State.SUCCEEDED), conditionStates())
        assertTrue(jobScheduler.getPendingJob(206) != null)
        controller.destroy()
        // jobState follows the service: RUNNING from create and FINISHED after destroy.
        assertEquals(JobState.FINISHED, LocationMonitorJobService.jobState.value)
    }

    @Test
    fun receiverDispatchesClmTtAndLogsIt() {
        SpServiceReceiver().onReceive(context, Intent("com.samsung.android.intent.action.CLM_TT").putExtra("mode", 9))
        awaitWork()
        // A mode 9 CLM_TT without data still produces exactly one frame.
        assertEquals(listOf("116900070b0004"), frames())
        val log = File(context.filesDir, "log.txt")
        val end = System.currentTimeMillis() + 5_000
        // The log line can land after the work ends, so the file is polled for up to 5 s.
        while (!(log.exists() && log.readText().contains("03 9 null")) && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(log.readText().contains("03 9 null"))
    }

    @Test
    fun packageReplacedDeletesTheFilesDirectory() {
        File(context.filesDir, "default.realm").writeText("x")
        SpServiceReceiver().onReceive(context, Intent("android.intent.action.MY_PACKAGE_REPLACED"))
        awaitWork()
        assertFalse(File(context.filesDir, "default.realm").exists())
    }

    @Test
    fun otherBroadcastsAreNotDispatched() {
        SpServiceReceiver().onReceive(context, Intent("sec.intent.action.LOCATION_MODE_STATUS"))
        awaitWork()
        // The receiver does not pass LOCATION_MODE_STATUS on, so no SpConditionWorker is created.
        assertEquals(emptyList<WorkInfo.State>(), conditionStates())
    }

    @Test
    fun workManagerFailureDeletesItsFilesAndWorkerJobs() {
        val service = ComponentName(context, LocationMonitorJobService::class.java)
        // Job 1500 lies in WorkManager's id range of 1000 to 2000 and job 206 lies outside it;
        // both use the monitor service.
        listOf(206, 1500).forEach { jobScheduler.schedule(JobInfo.Builder(it, service).setOverrideDeadline(60_000).build()) }
        val workDb = File(context.noBackupFilesDir, "androidx.work.workdb").apply { writeText("x") }
        WorkManagerCleanupCallback(context as SamsungPositioningApplication).accept(IllegalStateException("broken"))
        assertFalse(workDb.exists())
        // The callback deletes WorkManager's database file and cancels only the job inside
        // WorkManager's range.
        assertEquals(listOf(206), jobScheduler.allPendingJobs.map { it.id })
    }
}
