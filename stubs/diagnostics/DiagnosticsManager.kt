package diagnostics

import agent.AgentUtils
import android.content.Context
import android.util.Log

/**
 * STAND-IN for the vendor diagnostics SDK's state (the SDK and its agent are not available):
 * no configuration is applied (type 1), messages go to the log.
 */
object DiagnosticsManager {
    var configurationType = 1
    var configuration: DiagnosticsConfiguration? = null
    var uncaughtExceptionLoggingEnabled = false
    var previousHandler: Thread.UncaughtExceptionHandler? = null

    fun prepare(context: Context, serviceId: String) {
    }

    fun applyConfiguration() {
    }

    fun info(message: String) {
        Log.i(AgentUtils.TAG, message)
    }

    fun warn(message: String) {
        Log.w(AgentUtils.TAG, message)
    }

    fun error(message: String) {
        Log.e(AgentUtils.TAG, message)
    }
}
