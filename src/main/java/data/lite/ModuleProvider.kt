package data.lite

import app.ipc.LocationWorkScheduler
import inject.InstanceFactory
import utility.DeviceUtility

/** Module singletons without dependencies: kind 0 the LocationWorkScheduler, kind 1 the DeviceUtility. */
class ModuleProvider(private val module: Any?, private val kind: Int) : InstanceFactory {
    override fun get(): Any? = when (kind) {
        0 -> LocationWorkScheduler
        else -> DeviceUtility()
    }
}
