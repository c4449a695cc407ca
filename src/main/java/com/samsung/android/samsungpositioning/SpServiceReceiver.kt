/*
 * Handles incoming broadcasts by fetching two loggers and a work scheduler from the application
 * component on every receive, then forwarding supported intents to that scheduler. The shared
 * companion subject switches to RECEIVING when onReceive starts and back to NOT_RECEIVING when it
 * ends, so observers can tell when a broadcast is being handled. Only the CLM_TT and
 * package-replaced actions are dispatched, and the CLM_TT path also writes its mode and data
 * extras to the file logger.
 */
package com.samsung.android.samsungpositioning

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import state.ReceivingState

import app.di.AppComponent
import app.ipc.LocationWorkScheduler
import app.provider.ComponentHolder

import logging.Logger

import reactive.StateSubject

class SpServiceReceiver : BroadcastReceiver() {
    /**
     * These three fields are assigned at the start of each onReceive call, so reading them before
     * any broadcast has arrived throws.
     */
    lateinit var androidLogger: Logger
    lateinit var fileLogger: Logger
    lateinit var jobScheduleUtil: LocationWorkScheduler

    // Maintaining receiving status
    companion object {
        /**
         * Held in the companion, so every receiver instance shares one subject, which starts at
         * NOT_RECEIVING.
         */
        val receivingSubject = StateSubject(ReceivingState.NOT_RECEIVING)
    }

    override fun onReceive(context: Context, intent: Intent) {
        receivingSubject.onNext(ReceivingState.RECEIVING)
        val appComponent: AppComponent = ComponentHolder.getApplicationComponent(context)

        val workScheduler: LocationWorkScheduler = appComponent.getServiceGeneratorProvider().get()
        jobScheduleUtil = workScheduler
        val createLocationHelper: Logger = appComponent.createLocationHelper()
        androidLogger = createLocationHelper
        val fileLog: Logger = appComponent.getRenraLixLocalDatabaseProvider().get()
        fileLogger = fileLog

        androidLogger.logClass(SpServiceReceiver::class)
        val action = intent.action
        androidLogger.debug("onReceive: $action")
        when (action) {
            "com.samsung.android.intent.action.CLM_TT" -> {
                androidLogger.info("intentFromCp")
                // Becomes -1 when the intent has no mode extra.
                val mode = intent.getIntExtra("mode", -1)
                val data = intent.getStringExtra("data")
                fileLogger.info("03 $mode $data")
                jobScheduleUtil.dispatchIntent(context, intent)
            }
            "android.intent.action.MY_PACKAGE_REPLACED" -> {
                jobScheduleUtil.dispatchIntent(context, intent)
            }
            else -> androidLogger.error("action $action is not supported")
        }

        receivingSubject.onNext(ReceivingState.NOT_RECEIVING)
    }
}
