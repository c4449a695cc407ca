package app.work.data

import android.content.Context
import app.ipc.ContextHolder
import app.ipc.EventLogger
import inject.InstanceFactory
import inject.InstanceProvider

/** Kind 8 provides the EventLogger; kind 9 the context holder IpcSender takes. */
class ScopedFactory(private val kind: Int, private val module: Any?, private val dependency: Any?) : InstanceFactory {
    override fun get(): Any? = when (kind) {
        8 -> EventLogger
        else -> ContextHolder((dependency as InstanceProvider).get() as Context)
    }
}
