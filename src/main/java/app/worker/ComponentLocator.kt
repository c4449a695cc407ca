package app.worker

import android.content.Context
import androidx.work.ListenableWorker
import app.provider.ComponentHolder
import di.DataComponent
import util.ModeStatusFormatter

object ComponentLocator {
    fun getComponentHolder(worker: ListenableWorker): DataComponent =
        ComponentHolder.createDataComponent(worker.applicationContext)

    /** The file-log line of a mode status. */
    fun sp(context: Context, locationMode: Boolean, ttActivation: Boolean): String =
        ModeStatusFormatter.format(context, locationMode, ttActivation)
}
