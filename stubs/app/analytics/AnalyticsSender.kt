package app.analytics

import android.util.Log

/** STAND-IN for the vendor analytics SDK's sender (the SDK is not available): writes each event to the log. */
class AnalyticsSender {
    fun sendLog(log: Map<String, String?>) {
        Log.i("SamsungAnalytics", log.toString())
    }

    companion object {
        private val INSTANCE = AnalyticsSender()

        fun getInstance(): AnalyticsSender = INSTANCE
    }
}
