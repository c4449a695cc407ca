/*
 * Runs the bound service that hands clients its stub binder and tracks its own lifecycle on the
 * shared serviceState subject. onCreate marks the service RUNNING and then wires the loggers,
 * status store and PositioningManager from a newly created data component. onUnbind unlinks every
 * registered client and location update. onDestroy empties both registries and marks the service
 * FINISHED. Registry changes are made while holding the PositioningManager's lock, so they run one
 * at a time with any other code that synchronizes on that lock.
 */
package com.samsung.android.samsungpositioning.presentation

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import events.EventHandler
import injection.ComponentHolder
import logging.Logger
import positioning.location.ClientRegistry
import positioning.location.LocationUpdateRegistry
import positioning.location.PositioningManager
import reactive.StateSubject
import positioning.service.SamsungPositioningStub
import positioning.service.ServiceState
import app.ipc.EventLogger
import app.ipc.StatusStore

class SpManager : Service() {
    lateinit var androidLogger: Logger
    lateinit var analyticsLogger: Logger
    lateinit var samsungAnalyticsLogger: EventLogger
    lateinit var recordManager: PositioningManager
    val lock = Any()
    lateinit var context: Context
    /**
     * Created when the service object is constructed, before onCreate, so it receives only the
     * service itself. The same binder instance is returned from every onBind call.
     */
    val eventHandler = EventHandler(this)
    val binder = SamsungPositioningStub(this)
    lateinit var sharedPreferencesUtility: StatusStore

    /** The stub's names for [eventHandler] and the file logger [analyticsLogger]. */
    val serviceHandler get() = eventHandler
    val fileLogger get() = analyticsLogger

    override fun onBind(intent: Intent?): IBinder {
        androidLogger.info("@onBind")
        return binder
    }

    override fun onCreate() {
        // RUNNING is published before injection, so observers see it even if the component lookups
        // that follow throw.
        serviceState.onNext(ServiceState.RUNNING)
        val dataComponent = ComponentHolder.createDataComponent(applicationContext)
        val appComponent = dataComponent.appComponent
        context = appComponent.context as Context
        sharedPreferencesUtility = appComponent.statusStoreProvider.get()
        androidLogger = appComponent.androidLogger()
        analyticsLogger = appComponent.analyticsLoggerProvider.get()
        samsungAnalyticsLogger = appComponent.eventLoggerProvider.get()
        recordManager = dataComponent.recordManagerProvider.get()
        androidLogger.assignLocationHelper(SpManager::class)
        androidLogger.info("@onCreate")
    }

    override fun onDestroy() {
        androidLogger.info("@onDestroy")
        // Here the maps are emptied outright, whereas onUnbind only unlinks their entries.
        synchronized(recordManager.lock) {
            ClientRegistry.clientMap.clear()
            LocationUpdateRegistry.locationReportMap.clear()
        }
        serviceState.onNext(ServiceState.FINISHED)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        androidLogger.info("@onUnbind")
        synchronized(recordManager.lock) {
            ClientRegistry.unlinkAll()
            LocationUpdateRegistry.unlinkAll()
        }
        // Returning true makes the system call onRebind rather than onBind when new clients bind
        // after all clients have unbound.
        return true
    }

    companion object {
        /**
         * Kept in the companion object so the state is shared across service instances and reads
         * FINISHED before the first onCreate.
         */
        val serviceState = StateSubject(ServiceState.FINISHED)
    }
}
