/*
 * Maps the "data" input string into a location and records it through LocationRecorder as a
 * WorkManager job. The record manager, the mapper and the logger come from the location component
 * at construction. Recording happens while holding the record manager's lock, so it is serialized
 * with other code synchronizing on that lock.
 */
package com.samsung.android.samsungpositioning.presentation.background

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import common.Components
import logging.Logger
import mapper.LocationUpdateMapper
import record.LocationRecorder
import record.RecordManager

class LocationUpdateWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {
    private lateinit var spRecordManager: RecordManager
    private lateinit var locationUpdateMapper: LocationUpdateMapper
    private lateinit var androidLogger: Logger

    init {
        val component = Components.locationComponent(this)
        spRecordManager = component.recordManagerProvider.get()
        locationUpdateMapper = component.locationUpdateMapperProvider.get()
        androidLogger = component.appComponent.androidLogger()
        androidLogger.setTag(LocationUpdateWorker::class)
    }

    override fun doWork(): Result {
        // A missing key fails the work immediately, and nothing is logged through the record
        // manager.
        val rawData = inputData.getString("data") ?: run {
            androidLogger.warn("rawData is null")
            return Result.failure()
        }
        // Any exception from the mapper is turned into failure; the exception itself is not
        // logged.
        val location = try {
            locationUpdateMapper.map(rawData)
        } catch (e: Exception) {
            androidLogger.warn("location is null")
            return Result.failure()
        }
        val recordManager = spRecordManager
        recordManager.logger.info("@sendReport of Location")
        // The lock is held only around the record call, after mapping and logging are done.
        synchronized(recordManager.lock) {
            LocationRecorder.record(location)
        }
        return Result.success()
    }
}
