package com.samsung.android.samsungpositioning

import android.content.Context
import android.os.Looper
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
import java.io.File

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
        WorkManagerImpl.setDelegate(null)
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
    fun awaitWork(timeoutMs: Long = 10_000) {
        val workManager = WorkManager.getInstance(context)
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val pending = workManager.getWorkInfos(
                WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED)
            ).get().filter { it.state != WorkInfo.State.ENQUEUED || it.nextScheduleTimeMillis <= System.currentTimeMillis() }
            if (pending.isEmpty()) return
            Thread.sleep(20)
        }
        throw AssertionError("work still pending after $timeoutMs ms")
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
