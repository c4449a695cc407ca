/*
 * Downloads lite-db data in the background when the SP state setting equals 1, and forwards the
 * result through SendIpcUtility with code 4. Construction initializes Injector if needed, then
 * takes the mappers, the use case inputs, the utilities and both loggers from the lite-db
 * component and its app component. doWork maps the "data" input into a request and stores it in
 * liteDbReqDomain before DownloadDbUseCase runs. The response callback, scheduleSendLiteDb, pairs
 * that stored request with each response. If the full response cannot be encoded, it retries once
 * with a reduced plmn-only copy.
 */
package com.samsung.android.samsungpositioning.presentation.background

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.samsung.android.samsungpositioning.domain.model.litedb.LiteDbReqDomain
import com.samsung.android.samsungpositioning.domain.model.litedb.LiteDbRespDomain
import injection.Injector
import logging.Logger
import mapper.CommonDbMapper
import mapper.LiteDbReqMapper
import mapper.LiteDbRespMapper
import usecase.DownloadDbUseCase
import utility.DeviceUtility
import utility.SendIpcUtility
import utility.SharedPreferencesUtility

class LiteDbDownloadWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    // Mappers
    private lateinit var liteDbReqMapper: LiteDbReqMapper
    private lateinit var liteDbRespMapper: LiteDbRespMapper

    private lateinit var commonDbMapper: CommonDbMapper
    private lateinit var getLiteDbUseCase: DownloadDbUseCase

    // Utilities
    private lateinit var sharedPreferencesUtility: SharedPreferencesUtility
    private lateinit var sendIpcUtility: SendIpcUtility

    // Logger
    private lateinit var androidLogger: Logger
    private lateinit var fileLogger: Logger

    private lateinit var deviceUtility: DeviceUtility

    private val context: Context = context
    /**
     * Set in doWork just before execute; scheduleSendLiteDb returns without sending while it is
     * still null.
     */
    var liteDbReqDomain: LiteDbReqDomain? = null

    init {
        val appContext = applicationContext
        // The lite db component needs the app component to exist first
        if (Injector.appComponent == null) {
            Injector.initialize(appContext)
        }
        val liteDbComponent = Injector.liteDbComponent
        liteDbReqMapper = liteDbComponent.liteDbReqMapperProvider.get()
        liteDbRespMapper = liteDbComponent.liteDbRespMapperProvider.get()

        commonDbMapper = liteDbComponent.commonDbMapperProvider.get()

        getLiteDbUseCase = DownloadDbUseCase(
            liteDbComponent.liteDbRepositoryProvider.get(),
            liteDbComponent.networkUtilityProvider.get()
        )

        val appComponent = liteDbComponent.appComponent
        sharedPreferencesUtility = appComponent.sharedPreferencesUtilityProvider.get()
        sendIpcUtility = appComponent.sendIpcUtilityProvider.get()

        androidLogger = appComponent.androidLogger()
        fileLogger = appComponent.fileLoggerProvider.get()

        deviceUtility = appComponent.deviceUtilityProvider.get()

        log().setTag(LiteDbDownloadWorker::class)
    }

    override fun doWork(): Result {
        log().info("doWork")
        fileLogger.info("102 LiteDb - doWork")
        // Any state other than 1 ends the work as success without downloading, so the job is not
        // retried.
        if (sharedPreferencesUtility.getSpState() != 1) {
            log().info("SP is disabled")
            return Result.success()
        }
        // Null when no "data" key was supplied; it is passed to the mapper as is.
        val rawData: String? = inputData.getString("data")
        log().debug("Raw Data : $rawData")
        try {
            val request = liteDbReqMapper.map(
                rawData
            )
            liteDbReqDomain = request
            // Each response reaches scheduleSendLiteDb with this worker, which reads
            // liteDbReqDomain and the mapper and IPC sender back from it.
            getLiteDbUseCase.execute({ response: LiteDbRespDomain -> scheduleSendLiteDb(this, response) }, request)
        } catch (e: IllegalArgumentException) {
            val msg = e.message.toString()
            log().warn(msg)
            // Unmappable input is logged and reported as success, so it is not retried. Exceptions
            // of other types are not caught and leave doWork.
            return Result.success()
        }
        // Every path that finishes normally returns success, whatever the download outcome.
        return Result.success()
    }

    fun log(): Logger {
        return androidLogger
    }

    companion object {
        /**
         * Encodes the response against the stored request and sends it with code 4. If mapToBytes
         * returns null, it tries once more with a reduced response and only logs a warning if that
         * also yields null.
         */
        fun scheduleSendLiteDb(worker: LiteDbDownloadWorker, domain: LiteDbRespDomain) {
            worker.log().debug("scheduleSendLiteDb")
            val liteDb = worker.liteDbReqDomain ?: return
            val bytes = worker.liteDbRespMapper.mapToBytes(
                liteDb,
                domain
            )
            if (bytes != null) {
                worker.sendIpcUtility.send(4, bytes)
            } else {
                worker.log().warn("scheduleSendLiteDb result is null")

                // response with only plmn data
                val onlyPlmnResponse = domain.copy(plmnResp =
                    domain.plmnResp.map {
                        it.copy(
                            it.component1(),
                            it.component2(),
                            it.component3(),
                            it.component4(),
                            0,
                            0,
                            ArrayList()
                        )
                    }
                )
                val plmnBytes = worker.liteDbRespMapper.mapToBytes(liteDb, onlyPlmnResponse)
                if (plmnBytes != null) {
                    worker.sendIpcUtility.send(4, plmnBytes)
                } else {
                    worker.log().warn("scheduleSendLiteDb result is null")
                }
            }
        }
    }
}
