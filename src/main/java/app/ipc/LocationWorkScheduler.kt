/*
 * Turns incoming broadcast actions and direct calls into background work. Most actions become
 * WorkManager requests, each with its own input Data, tags and constraints. The location-monitor
 * actions instead schedule a JobScheduler job that watches the location-mode setting.
 * dispatchIntent is the single router, and dispatchAction and the public send methods feed the
 * same private enqueue helpers. When workManager(context) or the JobScheduler service is null, the
 * request is dropped without any error.
 */
package app.ipc

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.workDataOf
import app.log.Logger
import app.path.PathCommand
import app.path.PathEventType
import app.power.addPowerSaveWhitelist
import app.work.workManager
import com.samsung.android.samsungpositioning.presentation.background.RenraLixDownloadWorker
import com.samsung.android.samsungpositioning.presentation.background.DeleteRealmFilesWorker
import com.samsung.android.samsungpositioning.presentation.background.LiteDbDownloadWorker
import com.samsung.android.samsungpositioning.presentation.background.LocationMonitorJobService
import com.samsung.android.samsungpositioning.presentation.background.LocationUpdateWorker
import com.samsung.android.samsungpositioning.presentation.background.PathHistoryWorker
import com.samsung.android.samsungpositioning.presentation.background.SendIpcWorker
import com.samsung.android.samsungpositioning.presentation.background.SpConditionWorker
import java.util.concurrent.TimeUnit

/**
 * Utilities for enqueueing and managing WorkManager tasks
 *
 */
object LocationWorkScheduler {

    /**
     * Tagged with this object's class name, so its log lines read "[SPOS]LocationWorkScheduler".
     */
    private val logger: Logger = SposLogger().apply { setTag(LocationWorkScheduler::class) }

    /**
     * Schedules the LocationMonitorJob, which is triggered by location settings changes.
     */
    private fun scheduleLocationMonitor(context: Context) {
        val serviceName = ComponentName(context, LocationMonitorJobService::class.java)
        val uri = Settings.Secure.getUriFor(Settings.Secure.LOCATION_MODE)
        // Flag 1 is FLAG_NOTIFY_FOR_DESCENDANTS, so changes under the setting's URI also trigger
        // the job.
        val trigger = JobInfo.TriggerContentUri(uri, 1)
        // A max delay of 0 lets the job run as soon as a change is seen. Reusing id 206 replaces
        // any earlier job with that id. A content-URI trigger fires once, so the RE_ENQUEUE action
        // schedules the job again to keep watching.
        val jobInfo = JobInfo.Builder(206, serviceName)
            .addTriggerContentUri(trigger)
            .setTriggerContentMaxDelay(0L)
            .build()
        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?
        jobScheduler?.schedule(jobInfo)
    }

    /**
     * Enqueues a LocationUpdateWorker with the data of the intent.
     */
    private fun enqueueSnlpUpdate(context: Context, intent: Intent) {
        // A missing "data" extra yields null, and the worker input stores that null as it is.
        val data = intent.getStringExtra("data")
        val input = workDataOf(
            "data" to data
        )
        val constraints = Constraints.Builder()
            .setTriggerContentMaxDelay(0L, TimeUnit.MILLISECONDS)
            .build()
        // Plain enqueue with no unique name, so every SNLP intent adds its own independent
        // request.
        val request = OneTimeWorkRequestBuilder<LocationUpdateWorker>()
            .setInputData(input)
            .addTag("PositionUpdateWorker")
            .setConstraints(constraints)
            .build()
        workManager(context)?.enqueue(request)
    }

    /**
     * Enqueues a SendIpcWorker.
     */
    private fun enqueueSendIpc(context: Context, input: Data) {
        val request = OneTimeWorkRequestBuilder<SendIpcWorker>()
            .addTag("SendIpcWorkerTag")
            .setInputData(input)
            .build()
        // APPEND makes each new request wait until all earlier SendIpcWorker requests finish, so
        // messages run in enqueue order. Under WorkManager's rules, if an earlier request fails or
        // is cancelled, the requests appended after it fail too.
        enqueueUniqueWork(
            context,
            "SendIpcWorker",
            ExistingWorkPolicy.APPEND,
            request
        )
    }

    /**
     * Enqueues a SpConditionWorker.
     */
    private fun enqueueSpCondition(context: Context, input: Data) {
        // Same zero-delay constraint as the SNLP update; these requests are enqueued
        // independently, not chained.
        val constraints = Constraints.Builder()
            .setTriggerContentMaxDelay(0L, TimeUnit.MILLISECONDS)
            .build()
        val request = OneTimeWorkRequestBuilder<SpConditionWorker>()
            .addTag("SpConditionWorker")
            .setInputData(input)
            .setConstraints(constraints)
            .build()
        workManager(context)?.enqueue(request)
    }

    /**
     * Enqueues a unique WorkRequest by given [uniqueWorkName]
     */
    private fun enqueueUniqueWork(
        context: Context,
        uniqueWorkName: String,
        existingWorkPolicy: ExistingWorkPolicy,
        work: OneTimeWorkRequest
    ) {
        // Callers choose the conflict policy: APPEND for queued sends and downloads, REPLACE for
        // the Wi-Fi registration download.
        workManager(context)?.enqueueUniqueWork(uniqueWorkName, existingWorkPolicy, work)
    }

    /**
     * Dispatches the intents supposed to trigger WorkManager tasks
     */
    fun dispatchIntent(context: Context, intent: Intent) {
        val action = intent.action
        logger.debug("action: $action")
        // Each action string selects exactly one branch. Several branches reuse the private
        // enqueue helpers, so a worker gets the same input shape whether the request came by
        // intent or by a direct call.
        when (action) {
            "com.samsung.android.intent.action.LOCATION_MONITOR_FIRST_TIME" -> {
                // A whitelist failure is only logged; the monitor job is scheduled either way.
                try {
                    addPowerSaveWhitelist()
                } catch (e: Exception) {
                    logger.error("addPowerSaveWhitelist $e")
                }
                scheduleLocationMonitor(context)
            }
            "com.samsung.android.intent.action.LOCATION_MONITOR_RE_ENQUEUE" -> {
                scheduleLocationMonitor(context)
            }
            "com.samsung.android.intent.action.SNLP" -> {
                enqueueSnlpUpdate(context, intent)
            }
            "com.samsung.android.intent.action.REG_WIFI_JOB" -> {
                val input = workDataOf(
                    "type" to 1
                )
                // This download runs only on an unmetered network, while the device is idle and
                // battery and storage are not low, and only after a 5-second initial delay.
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.UNMETERED)
                    .setRequiresDeviceIdle(true)
                    .setRequiresBatteryNotLow(true)
                    .setRequiresStorageNotLow(true)
                    .build()
                val request = OneTimeWorkRequestBuilder<RenraLixDownloadWorker>()
                    .setInputData(input)
                    .apply {
                        setInitialDelay(5, TimeUnit.SECONDS)
                        addTag("RenraLixDownloadWorkerTag")
                        setConstraints(constraints)
                    }
                    .build()
                // REPLACE under its own unique name cancels any unfinished earlier request and
                // keeps only the newest. This chain is separate from the "RenraLixDownloadWorker"
                // chain used by the CLM_TT database modes.
                enqueueUniqueWork(
                    context,
                    "RenraLixDownloadWorkerWifi",
                    ExistingWorkPolicy.REPLACE,
                    request
                )
            }
            "com.samsung.android.intent.action.CLM_TT" -> {
                val extraKey = "mode"
                // A missing extra reads as -1. Like every value other than 0, 7, 9, 12, 13 and 15,
                // it falls to TELEMATICS_COMMAND_MODE, which is only logged as unsupported; for
                // example, 12 maps to CELL_DB and 4 to COMMAND.
                val extra = intent.getIntExtra(extraKey, -1)
                val mode = if (extra == 0) {
                    TmModeType.TELEMATICS_SNLP_MODE
                } else if (extra == 7) {
                    TmModeType.TELEMATICS_PATH_HISTORY_MODE
                } else if (extra == 9) {
                    TmModeType.TELEMATICS_AP_VERSION_MODE
                } else if (extra == 12) {
                    TmModeType.TELEMATICS_CELL_DB_MODE
                } else if (extra == 13) {
                    TmModeType.TELEMATICS_LITE_DB_MODE
                } else if (extra == 15) {
                    TmModeType.TELEMATICS_WIFI_DB_MODE
                } else {
                    TmModeType.TELEMATICS_COMMAND_MODE
                }
                logger.debug("mode: $mode")
                when (mode) {
                    TmModeType.TELEMATICS_COMMAND_MODE -> {
                        logger.error("mode not supported: ${mode.value}")
                    }
                    // Reuses the SNLP path, so the same "data" extra reaches LocationUpdateWorker.
                    TmModeType.TELEMATICS_SNLP_MODE -> {
                        enqueueSnlpUpdate(context, intent)
                    }
                    TmModeType.TELEMATICS_PATH_HISTORY_MODE -> {
                        val inputData = workDataOf(
                            "data" to intent.getStringExtra("data")
                        )
                        val request = OneTimeWorkRequestBuilder<PathHistoryWorker>()
                            .setInputData(inputData)
                            .addTag("PathHistoryWorker")
                            .build()
                        workManager(context)?.enqueue(request)
                    }
                    TmModeType.TELEMATICS_AP_VERSION_MODE -> {
                        // The version is fixed at 4, sent under mode 11 down the SendIpcWorker
                        // chain.
                        logger.info("apVersion: 4")
                        val inputData = workDataOf(
                            "mode" to 11,
                            "version" to 4
                        )
                        enqueueSendIpc(context, inputData)
                    }
                    TmModeType.TELEMATICS_CELL_DB_MODE,
                    TmModeType.TELEMATICS_WIFI_DB_MODE -> {
                        // Cell and Wi-Fi database modes share one worker and one unique chain, and
                        // "mode" (mode.value) is the only input field that differs between them.
                        // "type" is 0 here, against 1 in the Wi-Fi registration path.
                        val inputData = workDataOf(
                            "data" to intent.getStringExtra("data"),
                            "type" to 0,
                            "mode" to mode.value
                        )
                        // Only low storage holds these downloads back; no network type is required
                        // here.
                        val constraints = Constraints.Builder()
                            .setRequiresStorageNotLow(true)
                            .build()
                        val request = OneTimeWorkRequestBuilder<RenraLixDownloadWorker>()
                            .setInputData(inputData)
                            .addTag("RenraLixDownloadWorkerTag")
                            .setConstraints(constraints)
                            .build()
                        enqueueUniqueWork(
                            context,
                            "RenraLixDownloadWorker",
                            ExistingWorkPolicy.APPEND,
                            request
                        )
                    }
                    TmModeType.TELEMATICS_LITE_DB_MODE -> {
                        val inputData = workDataOf(
                            "data" to intent.getStringExtra("data"),
                        )
                        val constraints = Constraints.Builder()
                            .setRequiresStorageNotLow(true)
                            .build()
                        val request = OneTimeWorkRequestBuilder<LiteDbDownloadWorker>()
                            .setInputData(inputData)
                            .addTag("LiteDbDownloadWorkerTag")
                            .setConstraints(constraints)
                            .build()
                        // APPEND queues each LiteDb download behind earlier ones under its own
                        // unique name.
                        enqueueUniqueWork(
                            context,
                            "LiteDbDownloadWorker",
                            ExistingWorkPolicy.APPEND,
                            request
                        )
                    }
                    else -> {}
                }

            }
            "sec.intent.action.LOCATION_MODE_STATUS" -> {
                // Only the action string is forwarded; the worker gets no other extra.
                enqueueSpCondition(
                    context, workDataOf(
                        "action" to intent.action
                    )
                )
            }
            "sec.intent.action.TT_ACT_STATUS" -> {
                // A missing "ttActVerStatus" extra is read as true.
                enqueueSpCondition(
                    context, workDataOf(
                        "action" to intent.action,
                        "ttActVerStatus" to intent.getBooleanExtra(
                            "ttActVerStatus",
                            true
                        )
                    )
                )
            }
            Intent.ACTION_MY_PACKAGE_REPLACED -> {
                // Runs after this app's own package is replaced; it is a plain enqueue with no
                // constraints.
                val request = OneTimeWorkRequestBuilder<DeleteRealmFilesWorker>()
                    .addTag("DeleteRealmFilesWorker")
                    .build()
                workManager(context)?.enqueue(request)
            }
            else -> {
                // Unknown actions, including a null action, end up here and are only logged.
                logger.error("action not supported: ${intent.action}")
            }
        }
    }

    fun dispatchAction(context: Context, action: String) {
        logger.debug("action: $action")
        // The built intent carries only an action, so branches that read extras get their
        // defaults. CLM_TT sees mode -1 and logs it as unsupported, TT_ACT_STATUS sends true, and
        // SNLP sends null data.
        dispatchIntent(context, Intent(action))
    }

    fun sendTtActStatus(context: Context, isValid: Boolean) {
        // Produces the same input as the TT_ACT_STATUS branch, but with the caller's flag and
        // without building an intent.
        enqueueSpCondition(
            context,
            workDataOf(
                "action" to "sec.intent.action.TT_ACT_STATUS",
                "ttActVerStatus" to isValid
            )
        )
    }

    fun sendModeStatus(context: Context, mode: Mode) {
        logger.debug("mode: $mode")
        // Only the mode's value is sent, queued on the SendIpcWorker chain.
        val input = workDataOf("mode" to mode.value)
        enqueueSendIpc(context, input)
    }

    fun sendIntervalMode(context: Context, interval: Int, distance: Int) {
        val mode = Mode.MODE_GPS
        logger.debug("mode: $mode, interval: $interval, distance: $distance")
        // Always tagged MODE_GPS; interval and distance are passed through unchanged.
        val input = workDataOf(
            "mode" to Mode.MODE_GPS.value,
            "interval" to interval,
            "distance" to distance
        )
        enqueueSendIpc(context, input)
    }

    fun sendCommandStatus(context: Context, type: PathEventType, command: PathCommand, distance: Int) {
        val mode = Mode.MODE_PDR
        logger.debug(
            "mode: $mode, type: $type, command: $command, distance: $distance"
        )
        val x = Mode.MODE_PDR.value
        val y = type.code
        // "cmd" carries the command's zero-based ordinal and "type" the event type's code, both
        // queued on the SendIpcWorker chain.
        val z = command.ordinal
        val input = workDataOf("mode" to x, "type" to y, "cmd" to z,
            "distance" to distance)
        enqueueSendIpc(context, input);
    }

    /** [mode] is `ordinal + 1` of [Mode]: 8 is STATUS, 1 is POSITION. */
    fun sendModeStatus(context: Context, mode: Int) = sendModeStatus(context, Mode.of(mode))

    /** [command] is `ordinal + 1` of [PathCommand]: 1 stops, 2 starts or updates. */
    fun sendCommandStatus(context: Context, type: PathEventType, command: Int, distance: Int) =
        sendCommandStatus(context, type, PathCommand.of(command), distance)

    /**
     * Cancels the pending JobScheduler jobs of WorkManager (ids 1000..2000); job 206 stays.
     */
    fun cancelAllWorkerJobs(context: Context) {
        val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?
        jobScheduler?.allPendingJobs?.filter { it.id in 1000..2000 }?.forEach {
            logger.debug("cancel job ${it.id}")
            jobScheduler.cancel(it.id)
        }
    }
}
