package app.work.data

import app.ipc.ContextHolder
import app.ipc.IpcSender
import inject.InstanceFactory
import inject.InstanceProvider
import logging.Logger

/** Kind 6 provides the IpcSender from the context holder, the android logger and the file logger. */
class ModuleFactory(private val module: Any?, private val holderProvider: Any?, private val loggerProvider: Any?,
                    private val traceLoggerProvider: Any?, private val kind: Int) : InstanceFactory {
    override fun get(): Any? = IpcSender((holderProvider as InstanceProvider).get() as ContextHolder,
        (loggerProvider as InstanceProvider).get() as Logger, (traceLoggerProvider as InstanceProvider).get() as Logger)
}
