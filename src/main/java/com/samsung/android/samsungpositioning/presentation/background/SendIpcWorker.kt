/*
 * A WorkManager worker that reads an integer "mode" from its input data, maps it to a Mode, and
 * passes the related input values to one IpcSender call. The result of that call becomes the work
 * result. Both dependencies are taken from the location component in the initializer, so they are
 * set before doWork runs. Unhandled modes, and bad "type" or "cmd" values under VERSION, end in
 * Result.failure.
 */
package com.samsung.android.samsungpositioning.presentation.background

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import common.Components
import logging.Logger
import model.PathEventType
import app.ipc.IpcSender
import app.ipc.Mode
import app.path.PathCommand as PathNotificationCommand

/**
 * IPC通信で使用されるWorker
 */

class SendIpcWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    private lateinit var sendIpcUtility: IpcSender
    private lateinit var androidLogger: Logger

    init {
        // Both lateinit fields are assigned here at construction, so doWork can use them without a
        // check.
        val appComponent = Components.locationComponent(this).appComponent

        sendIpcUtility = appComponent.patchInfoMapperProvider.get()

        androidLogger = appComponent.createLocationHelper()
        androidLogger.setTag(SendIpcWorker::class)
    }

    override fun doWork(): Result {
        // This stays false for modes with no sending branch below, so those runs return failure.
        var isSuccess = false

        androidLogger.info("doWork")

        val input = inputData

        // 入力されたモード値を Mode に変換する
        val mode = input.getInt("mode", -1)
            .let {
                // Codes not listed, including a missing "mode" key (default -1), become
                // Mode.DEFAULT; for example, 3 or 10 map to DEFAULT.
                when (it) {
                    0 -> { Mode.POSITION }
                    1 -> { Mode.RECORD }
                    2 -> { Mode.NOTIFICATION }
                    8 -> { Mode.RENRALIX }
                    9 -> { Mode.VERSION }
                    11 -> { Mode.SPECIAL_SETTING }
                    14 -> { Mode.CELL_RECORD }
                    15 -> { Mode.STATUS }
                    else -> { Mode.DEFAULT }
                }
            }

        androidLogger.info(mode.toString())

        when (mode) {
            Mode.RECORD -> {
                // A missing "interval" or "distance" key is sent as 0.
                val interval = input.getInt("interval", 0)
                val distance = input.getInt("distance", 0)
                isSuccess = sendIpcUtility.sendApControl(interval, distance)
            }

            Mode.VERSION -> {
                // The throw is caught right away, so any type other than 0 or 1, including a
                // missing key (-1), is logged and ends the work as failure before "cmd" is read.
                val type = try {
                    input.getInt("type", -1).let {
                        when (it) {
                            0 -> { PathEventType.PATH_RECORD }
                            1 -> { PathEventType.PATH_NOTIFICATION }
                            else -> {
                                throw IllegalArgumentException(it.toString())
                            }
                        }
                    }
                } catch (ex: IllegalArgumentException) {
                    androidLogger.error("Wrong type $ex")
                    return Result.failure()
                }

                // This is checked the same way: 0, 1 and 2 give START, STOP and UPDATE, while cmd
                // 3 or a missing key fails the work.
                val command = try {
                    input.getInt("cmd", -1).let {
                        when (it) {
                            0 -> { PathNotificationCommand.START }
                            1 -> { PathNotificationCommand.STOP }
                            2 -> { PathNotificationCommand.UPDATE }
                            else -> {
                                throw IllegalArgumentException(it.toString())
                            }
                        }
                    }
                } catch (ex: IllegalArgumentException) {
                    androidLogger.error("Wrong command $ex")
                    return Result.failure()
                }

                val distance = input.getInt("distance", 0)
                isSuccess = sendIpcUtility.sendPathRecordRequest(type, command, distance)
            }

            // Code 11 sends the "version" input (default 0). Code 9, mapped to Mode.VERSION, is
            // the one that sends the path request above.
            Mode.SPECIAL_SETTING -> {
                val version = input.getInt("version", 0)
                isSuccess = sendIpcUtility.sendApVersion(version)
            }

            Mode.POSITION, Mode.STATUS -> {
                // Codes 0 and 15 share this call, which receives the Mode itself rather than any
                // input values.
                isSuccess = sendIpcUtility.sendServiceStatus(mode)
            }

            else -> {
                // NOTIFICATION, RENRALIX, CELL_RECORD and DEFAULT land here, so isSuccess stays
                // false and the work fails.
                androidLogger.error("mode not supported")
            }
        }

        // The sender's Boolean is mapped directly to a result, and Result.failure means
        // WorkManager does not retry this work.
        return if (isSuccess) Result.success()
        else Result.failure()
    }
}
