/*
 * Deletes the app's whole internal files directory as a WorkManager job. Failure is returned only
 * when deletion throws; the Boolean from deleteRecursively is not checked.
 */
package com.samsung.android.samsungpositioning.presentation.background

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import injection.Injector
import java.io.File
import logging.Logger

class DeleteRealmFilesWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {
    private val context: Context = context
    private lateinit var androidLogger: Logger

    init {
        androidLogger = Injector.provideAppComponent(applicationContext).androidLogger()
        androidLogger.setTag(DeleteRealmFilesWorker::class)
    }

    override fun doWork(): Result {
        androidLogger.info("doWork")
        try {
            val realmFilesPath: File = context.filesDir
            // Removes filesDir itself together with every file and subdirectory beneath it.
            realmFilesPath.deleteRecursively()
        } catch (e: Exception) {
            androidLogger.error(e.toString())
            return Result.failure()
        }
        return Result.success()
    }
}
