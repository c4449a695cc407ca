/*
 * Downloads RenraLix data in the background when the SP state setting equals 1. Input type 0
 * builds the request from the "data" input using the mode. Any other type uses
 * getWifiRenraLixReq(). Construction initializes Injector if needed and takes the cell-db mappers,
 * the use case inputs, the IPC sender and the loggers from the renraLix component and its app
 * component. Each download response goes to sendRenraLix, which picks from the response's request
 * type whether to encode it with the stored request's cpVer and send it with code 3.
 */
package com.samsung.android.samsungpositioning.presentation.background

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.samsung.android.samsungpositioning.domain.model.renralix.RenraLixReqDomain
import com.samsung.android.samsungpositioning.domain.model.renralix.RenraLixRequestType
import com.samsung.android.samsungpositioning.domain.model.renralix.RenraLixRespDomain
import com.samsung.android.samsungpositioning.domain.model.renralix.getWifiRenraLixReq
import injection.Injector
import logging.Logger
import mapper.CellDbReqMapper
import mapper.CellDbRespMapper
import mapper.CommonDbMapper
import usecase.DownloadDbUseCase
import utility.DeviceUtility
import utility.SendIpcUtility
import utility.SharedPreferencesUtility

class RenraLixDownloadWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    // Mappers
    private lateinit var renraLixReqMapper: CellDbReqMapper
    private lateinit var renraLixRespMapper: CellDbRespMapper

    private lateinit var commonDbMapper: CommonDbMapper
    private lateinit var getRenraLixUseCase: DownloadDbUseCase

    // Utilities
    private lateinit var sharedPreferencesUtility: SharedPreferencesUtility
    private lateinit var sendIpcUtility: SendIpcUtility

    // Logger
    private lateinit var androidLogger: Logger
    private lateinit var fileLogger: Logger

    private lateinit var deviceUtility: DeviceUtility

    private val context: Context = context
    /**
     * Written only on the type 0 path, so on the other path this worker leaves it null.
     */
    var renraLixReqDomain: RenraLixReqDomain? = null

    init {
        val appContext = applicationContext
        // The cell db component needs the app component to exist first
        if (Injector.appComponent == null) {
            Injector.initialize(appContext)
        }
        val renraLixComponent = Injector.renraLixComponent
        renraLixReqMapper = renraLixComponent.renraLixReqMapperProvider.get()
        renraLixRespMapper = renraLixComponent.renraLixRespMapperProvider.get()
        commonDbMapper = renraLixComponent.commonDbMapperProvider.get()

        getRenraLixUseCase = DownloadDbUseCase(
            renraLixComponent.renraLixRepositoryProvider.get(),
            renraLixComponent.networkUtilityProvider.get()
        )

        val appComponent = renraLixComponent.appComponent
        sharedPreferencesUtility = appComponent.sharedPreferencesUtilityProvider.get()
        sendIpcUtility = appComponent.sendIpcUtilityProvider.get()

        androidLogger = appComponent.androidLogger()

        fileLogger = appComponent.fileLoggerProvider.get()

        deviceUtility = appComponent.deviceUtilityProvider.get()

        log().setTag(RenraLixDownloadWorker::class)
    }

    override fun doWork(): Result {
        log().info("doWork")
        fileLog().info("102 RenraLix - doWork")
        // Check setting
        if (sharedPreferencesUtility.getSpState() != 1) {
            log().info("SP is disabled")
            return Result.success()
        }

        // A missing type defaults to 0, which selects the cell request path. Any other type
        // downloads with getWifiRenraLixReq() and ignores both data and mode.
        val type = inputData.getInt("type", 0)
        // mode matters only when type is 0: 12 selects map, 15 selects mapExtended, and anything
        // else, including the default -1, throws.
        val mode = inputData.getInt("mode", -1)
        if (type == 0) {
            val rawData: String? = inputData.getString("data")
            log().debug("Raw data : $rawData")
            try {
                val reqDomain = if (mode == 12) {
                    renraLixReqMapper.map(rawData)
                } else if (mode == 15) {
                    renraLixReqMapper.mapExtended(rawData)
                } else {
                    throw IllegalArgumentException("Wrong mode $mode")
                }
                // Stored before execute because sendRenraLix reads the request back from the worker.
                // While it is null, responses are dropped.
                renraLixReqDomain = reqDomain
                fileLog().info("102 RenraLix - download")
                getRenraLixUseCase.execute({ response: RenraLixRespDomain -> sendRenraLix(this, response) }, reqDomain)
            } catch (e: IllegalArgumentException) {
                val msg = e.message.toString()
                log().warn(msg)
                // A bad mode or unmappable data is logged and reported as success, so it is not
                // retried. Exceptions of other types are not caught here.
                return Result.success()
            }
        } else {
            // download
            fileLog().info("102 RenraLix - download with Wifi")
            // This path does not set renraLixReqDomain before execute.
            getRenraLixUseCase.execute({ response: RenraLixRespDomain -> sendRenraLix(this, response) }, getWifiRenraLixReq())
        }
        // Returned as soon as execute returns, whatever the download outcome.
        return Result.success()
    }

    fun log(): Logger {
        return androidLogger
    }

    fun fileLog(): Logger {
        return fileLogger
    }

    companion object {
        /**
         * Handles each download response using the request stored on the worker. The response's
         * request type decides whether anything is encoded and sent with code 3; failed encodings
         * are only logged.
         */
        fun sendRenraLix(
            worker: RenraLixDownloadWorker,
            renraLixResp: RenraLixRespDomain
        ) {
            worker.log().debug("sendRenraLix")
            // Without a stored request, nothing is sent and nothing further is logged.
            val renraLixReq = worker.renraLixReqDomain ?: return

            when (renraLixResp.request) {
                RenraLixRequestType.SMALL_REQUEST -> {
                    // A small request with numPatch 0 sends nothing but still logs the count. For
                    // example, numPatch 3 encodes and sends, while numPatch 0 only logs "Patch num
                    // AP to CP : 0".
                    if (renraLixResp.numPatch > 0) {
                        // The cpVer used for encoding comes from the stored request, not from the
                        // response.
                        val bytes = worker.renraLixRespMapper.mapToBytes(renraLixResp, renraLixReq.cpVer)
                        if (bytes != null) {
                            worker.sendIpcUtility.send(3, bytes)
                        } else {
                            worker.log().error("sendRenraLix result is null")
                        }
                    }
                    worker.log().debug("Patch num AP to CP : " + renraLixResp.numPatch)
                }
                // Middle and GCI responses are encoded and sent whatever numPatch is, including 0.
                RenraLixRequestType.MIDDLE_REQUEST,
                RenraLixRequestType.GCI_REQUEST -> {
                    // middle or gci req.
                    val bytes = worker.renraLixRespMapper.mapToBytes(renraLixResp, renraLixReq.cpVer)
                    if (bytes != null) {
                        worker.sendIpcUtility.send(3, bytes)
                    } else {
                        worker.log().error("sendRenraLix result is null")
                    }
                    worker.log().debug("Patch num AP to CP : " + renraLixResp.numPatch)
                }
                else -> {
                    worker.log().debug("No need to send to CP ${renraLixResp.request}")
                }
            }
        }
    }
}
