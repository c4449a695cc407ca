package positioning.service

import android.app.job.JobScheduler
import androidx.core.util.Consumer
import app.ipc.LocationWorkScheduler
import com.samsung.android.samsungpositioning.presentation.SamsungPositioningApplication

/**
 * Handler for WorkManager initialisation errors in [SamsungPositioningApplication].
 *
 * Logs the error, then performs a best-effort cleanup:
 *
 * 1. **Workdb file deletion** – Deletes all files ending in `"workdb"` from the application's
 *    no-backup files directory.
 * 2. **JobScheduler cancellation** – Cancels all pending [JobScheduler] jobs whose IDs fall in
 *    the range 1000..2000.
 */
class WorkManagerCleanupCallback(val application: SamsungPositioningApplication) : Consumer<Throwable> {

    /**
     * Handles a WorkManager initialisation error.
     *
     * Logs the error, then deletes the WorkManager database files and cancels the worker jobs.
     *
     * @param error The initialisation error thrown by WorkManager.
     */
    override fun accept(error: Throwable) {
        application.androidLogger.c("getWorkManagerConfiguration InitializationException $error")
        try {
            // Delete the WorkManager database files
            val files = application.applicationContext.noBackupFilesDir.listFiles() ?: emptyArray()
            files.filter {
                it.name.endsWith("workdb")
            }.forEach {
                application.androidLogger.d("deleteWorkManagerFiles ${it.name}")
                // The delete result is not checked, so a file that survives is not reported.
                it.delete()
            }
        } catch (e: Exception) {
            application.androidLogger.d("Exception while deleting WorkManager files : $e")
        }
        // This sits outside the try, so worker jobs are cancelled even when deleting the files
        // threw.
        LocationWorkScheduler.cancelAllWorkerJobs(application.applicationContext)
    }
}
