package com.samsung.android.samsungpositioning

import android.content.Context
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.os.Looper
import androidx.work.impl.background.systemjob.SystemJobService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.impl.WorkManagerImpl
import app.renralix.patch.CellDatabaseHolder
import app.renralix.patch.DbHolder
import app.renralix.patch.PathHistoryStore
import app.renralix.patch.PolicyDbHolder
import app.renralix.patch.RealmKeyManager
import keystore.AndroidKeyStoreProvider
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Host set-up shared by the tests: the key store stand-in, the modem stand-in's output, WorkManager. */
abstract class AppTest {
    val context: Context get() = RuntimeEnvironment.getApplication()
    lateinit var modemOut: File

    @Before
    fun setUpHost() {
        AndroidKeyStoreProvider.register()
        modemOut = File.createTempFile("modem", ".txt").apply { delete() }
        System.setProperty("ipcsend.stub.out", modemOut.path)
    }

    @After
    fun tearDownHost() {
        WorkManager.getInstance(context).cancelAllWork().result.get()
        WorkManagerImpl.setDelegate(null)
        // WorkManager's process-wide instance holds this test's Application: the next test builds its own.
        ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDefaultInstance", null)
        app.provider.ComponentHolder.component = null // the next test's Application builds its own graph
    }

    /** Closes the databases and forgets the process-wide database holders and the cached passphrase. */
    @After
    fun resetDatabases() {
        listOf(CellDatabaseHolder.instance, DbHolder.database, PolicyDbHolder.database, PathHistoryStore.database).forEach { it?.close() }
        CellDatabaseHolder.instance = null
        DbHolder.database = null
        PolicyDbHolder.database = null
        PathHistoryStore.database = null
        RealmKeyManager.cachedPassword = null
    }

    /** The frames the modem stand-in received, one hex string each. */
    fun frames(): List<String> = if (modemOut.exists()) modemOut.readLines() else emptyList()

    /** Pumps the main looper until no work is enqueued or running (work with an initial delay aside). */
    fun awaitWork(timeoutMs: Long = 60_000) {
        val workManager = WorkManager.getInstance(context)
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            runDueJobs()
            shadowOf(Looper.getMainLooper()).idle()
            val pending = workManager.getWorkInfos(
                WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED)
            ).get().filter { it.state != WorkInfo.State.ENQUEUED || it.nextScheduleTimeMillis <= System.currentTimeMillis() }
            if (pending.isEmpty()) return
            Thread.sleep(20)
        }
        throw AssertionError("work still pending after $timeoutMs ms")
    }

    /**
     * Robolectric's JobScheduler keeps jobs without running them; as the host, start WorkManager's
     * jobs whose constraints hold here (no network, idle, charging or battery condition, no delay).
     */
    private fun runDueJobs() {
        val scheduler = context.getSystemService(JobScheduler::class.java)!!
        for (job in scheduler.allPendingJobs) {
            if (job.service.className != SystemJobService::class.java.name || job.isRequireDeviceIdle ||
                job.isRequireCharging || job.isRequireBatteryNotLow || job.networkType != JobInfo.NETWORK_TYPE_NONE ||
                job.minLatencyMillis > 0) continue
            scheduler.cancel(job.id)
            val service = Robolectric.buildService(SystemJobService::class.java).create().get()
            service.onStartJob(JobParameters(null, null, job.id, job.extras, null, null, 0, false, false, false, null, null, null))
        }
    }

    /** What [write] puts into a little-endian buffer of [size] bytes, as hex. */
    fun hex(size: Int, write: ByteBuffer.() -> Unit): String {
        val buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN).apply(write)
        return buffer.array().copyOf(buffer.position()).joinToString("") { "%02x".format(it) }
    }

    /** Runs [block] on another thread (Room refuses the test thread) and returns its result. */
    fun <T> offMain(block: () -> T): T {
        var result: Result<T>? = null
        val thread = Thread { result = runCatching(block) }
        thread.start()
        thread.join()
        return result!!.getOrThrow()
    }
}
