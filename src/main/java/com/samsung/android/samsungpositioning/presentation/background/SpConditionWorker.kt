/*
 * A WorkManager worker that stores one condition named by the "action" input, then compares the
 * stored status from before and after that write. Only when the status changes does it tell the
 * PositioningManager and make LocationWorkScheduler calls. When enabled, it sends mode 8 and then
 * re-announces each non-empty set of path records, location updates and path notifications. When
 * disabled, it sends command 1 for each of those that is non-empty and then mode 1. Both branches
 * write a formatted condition line through fileLogger.
 */
package com.samsung.android.samsungpositioning.presentation.background

import android.content.Context
import android.location.LocationManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import common.Components
import logging.Logger
import model.PathEventType
import positioning.location.PositioningManager
import app.ipc.LocationWorkScheduler
import app.ipc.Status
import app.ipc.StatusStore
import util.ModeStatusFormatter

/**
 * 設定状態を保存するためのクラス
 */

class SpConditionWorker(private val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    private lateinit var recordManager: PositioningManager
    private lateinit var sharedPreferencesUtility: StatusStore
    private lateinit var androidLogger: Logger
    private lateinit var fileLogger: Logger

    init {
        // All four lateinit fields are assigned from the location component at construction.
        with(Components.locationComponent(this)) {
            recordManager = positioningManagerProvider.get()
            sharedPreferencesUtility = appComponent.contextProvider.get()
            androidLogger = appComponent.createLocationHelper()
            fileLogger = appComponent.renraLixLocalDatabaseProvider.get()
        }

        androidLogger.setTag(SpConditionWorker::class)
    }

    override fun doWork(): Result {
        androidLogger.info("doWork")

        // This must be read before the setter below runs; it is compared with the status read
        // afterwards to decide whether anything is sent.
        val oldMode = sharedPreferencesUtility.getStatus()

        when (inputData.getString("action")) {
            "sec.intent.action.LOCATION_MODE_STATUS" -> {
                // getSystemService may return null, so the nullable cast together with ?: false
                // stores "disabled" when no LocationManager is available.
                val locationManager = context.getSystemService(Context.LOCATION_SERVICE)

                val locationStatus = (locationManager as LocationManager?)?.isLocationEnabled

                sharedPreferencesUtility.setLocationEnabled(locationStatus ?: false)
            }

            "sec.intent.action.TT_ACT_STATUS" -> {
                // A missing "ttActVerStatus" key is stored as true.
                val ttActVerStatus = inputData.getBoolean("ttActVerStatus", true)

                sharedPreferencesUtility.setTtActVerStatus(ttActVerStatus)
            }

            else -> {
                // An unknown or null action fails before the status is read again, so nothing is
                // notified or sent.
                androidLogger.error("Not supported")
                return Result.failure()
            }
        }

        val newMode = sharedPreferencesUtility.getStatus()

        // 状態が変わった場合のみ通知とIPC送信を行う
        if (oldMode != newMode) {
            // Status values other than the two handled here do nothing, even when the status
            // changed.
            when (newMode) {
                Status.SERVICE_ENABLED -> {
                    recordManager.notifyStatusChanged(Status.SERVICE_ENABLED)
                    // The mode status is sent and logged before the per-feature messages below.
                    LocationWorkScheduler.sendModeStatus(context, 8)
                    fileLogger.info(
                        ModeStatusFormatter.format(
                            context,
                            sharedPreferencesUtility.getLocationCondition(),
                            sharedPreferencesUtility.getTtActCondition(),
                        )
                    )

                    if (recordManager.getPathRecords().isEmpty()) {
                        recordManager.clearPathRecords()
                    }

                    if (recordManager.getPathRecords().isNotEmpty()) {
                        // Command 2 is sent with getPathRecordNumber() as its last argument; the
                        // path-notification case follows the same pattern.
                        LocationWorkScheduler.sendCommandStatus(context, PathEventType.PATH_RECORD, 2, recordManager.getPathRecordNumber())
                    }

                    if (recordManager.getLocationUpdateList().isNotEmpty()) {
                        // The interval and distance sent come from the manager's getMinInterval
                        // and getMinDistance.
                        LocationWorkScheduler.sendIntervalMode(context, recordManager.getMinInterval(), recordManager.getMinDistance())
                    }

                    if (recordManager.getPathNotificationMap().isNotEmpty()) {
                        LocationWorkScheduler.sendCommandStatus(context, PathEventType.PATH_NOTIFICATION, 2, recordManager.getPathNotificationNumber())
                    }
                }

                Status.SERVICE_DISABLED -> {
                    // The order is the reverse of enabling: the manager is told first, then
                    // command 1 with 0 and the 0, 0 interval are sent for each non-empty feature,
                    // and the mode status comes last.
                    recordManager.notifyStatusChanged(Status.SERVICE_DISABLED)

                    if (recordManager.getPathRecords().isNotEmpty()) {
                        LocationWorkScheduler.sendCommandStatus(context, PathEventType.PATH_RECORD, 1, 0)
                    }
                    if (recordManager.getPathNotificationMap().isNotEmpty()) {
                        LocationWorkScheduler.sendCommandStatus(context, PathEventType.PATH_NOTIFICATION, 1, 0)
                    }
                    if (recordManager.getLocationUpdateList().isNotEmpty()) {
                        LocationWorkScheduler.sendIntervalMode(context, 0, 0)
                    }

                    LocationWorkScheduler.sendModeStatus(context, 1)
                    fileLogger.info(
                        ModeStatusFormatter.format(
                            context,
                            sharedPreferencesUtility.getLocationCondition(),
                            sharedPreferencesUtility.getTtActCondition(),
                        )
                    )
                }

                else -> {}
            }
        }

        // The work succeeds for any recognised action, changed or not; the scheduler calls return
        // nothing that is checked.
        return Result.success()
    }
}
