/*
 * Serves JobScheduler jobs and mirrors the service's own lifetime in the shared jobState subject.
 * jobState starts at FINISHED, changes to RUNNING in onCreate and returns to FINISHED in
 * onDestroy. Observers therefore see the service's lifetime, not individual jobs.
 */
package com.samsung.android.samsungpositioning.presentation.background

import android.annotation.SuppressLint
import android.app.job.JobParameters
import android.app.job.JobService
import injection.Injector
import logging.Logger
import observer.JobState
import reactive.StateSubject
import utility.IntentUtility

/**
 * Job service that publishes whether it is running and, when a job starts,
 * dispatches the location mode status and location monitor re-enqueue actions.
 */
@SuppressLint("SpecifyJobSchedulerIdRange")
class LocationMonitorJobService : JobService() {

    private lateinit var androidLogger: Logger

    companion object {
        /**
         * Lives in the companion object, so every instance and observer shares it. A reader before
         * the first onCreate sees FINISHED.
         */
        val jobState = StateSubject(JobState.FINISHED)
    }

    override fun onCreate() {
        // Published before the logger is set up, so nothing in this step can log.
        jobState.onNext(JobState.RUNNING)
        androidLogger = Injector.provideLocationComponent(applicationContext).appComponent.androidLogger()
        androidLogger.setTag(LocationMonitorJobService::class)
    }

    override fun onDestroy() {
        super.onDestroy()
        androidLogger.info("onDestroy")
        jobState.onNext(JobState.FINISHED)
    }

    override fun onStartJob(parameters: JobParameters?): Boolean {
        androidLogger.info("onStartJob")
        IntentUtility.sendAction(this, "sec.intent.action.LOCATION_MODE_STATUS")
        IntentUtility.sendAction(this, "com.samsung.android.intent.action.LOCATION_MONITOR_RE_ENQUEUE")
        // false tells JobScheduler the work ended once both broadcasts were sent, so jobFinished
        // is never called.
        return false
    }

    override fun onStopJob(parameters: JobParameters?): Boolean {
        androidLogger.info("onStopJob")
        // false means a job stopped early is not rescheduled.
        return false
    }
}
