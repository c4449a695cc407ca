package analytics

import android.app.Application
import android.util.Log

/** STAND-IN for the vendor analytics SDK's log sender (the SDK is not available): writes each log to the log. */
class LogSender {
    fun send(logs: Map<String?, String?>): Int {
        Log.i("SamsungAnalytics", logs.toString())
        return 0
    }

    companion object {
        var mode = 0
        private val INSTANCE = LogSender()

        fun getInstance(application: Application, mode: Int, configuration: Configuration): LogSender = INSTANCE
    }
}
