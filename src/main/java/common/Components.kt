/*
 * Gives a worker a new DataComponent, which ComponentHolder builds from the worker's application
 * context.
 */
package common

import androidx.work.ListenableWorker
import app.provider.ComponentHolder
import di.DataComponent

object Components {
    fun locationComponent(worker: ListenableWorker): DataComponent =
        ComponentHolder.createDataComponent(worker.applicationContext)
}
