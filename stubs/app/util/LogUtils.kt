package app.util

import android.util.Log
import org.json.JSONObject

/** STAND-IN for the vendor analytics SDK's log helpers (the SDK is not available). */
object LogUtils {
    fun reportError(message: String) {
        Log.e("SamsungAnalytics", message)
    }

    fun buildJsonString(data: Map<String, String>, depth: Int): String = JSONObject(data).toString()
}
