/*
 * Builds a flat string map for one analytics event and hands it to the AnalyticsSender singleton.
 * Both methods fill the same keys (en, ev, cd, et, t, ts). They differ only in what "ev" holds and
 * whether "is" is set.
 */
package app.ipc

import android.text.TextUtils
import app.analytics.AnalyticsSender
import app.format.NumberRadixUtil
import app.util.LogUtils
import java.util.HashMap

object EventLogger {
    fun logEvent(eventData: Map<String, Any?>?, eventId: String?) {
        val sender = AnalyticsSender.getInstance()
        val log = HashMap<String, String?>()
        // An empty or null id is only reported; the map is still built and sent.
        if (TextUtils.isEmpty(eventId)) {
            LogUtils.reportError("Failure to build Log : Event id cannot be null")
        }
        log["en"] = eventId
        log["ev"] = 1L.toString()
        // eventData goes through NumberRadixUtil.convert before it is serialized, so "cd" holds
        // the converted values as a JSON string.
        log["cd"] = LogUtils.buildJsonString(NumberRadixUtil.convert(eventData), 2)
        log["et"] = 1.toString()
        if (!log.containsKey("en")) {
            LogUtils.reportError("Failure to build Log : Event name cannot be null")
        }
        log["t"] = "ev"
        log["ts"] = System.currentTimeMillis().toString()
        sender.sendLog(log)
    }

    fun logTimedEvent(eventId: String, elapsedRealtimeSeconds: Long, eventData: Map<String, Any?>?) {
        val sender = AnalyticsSender.getInstance()
        val log = HashMap<String, String?>()
        if (TextUtils.isEmpty(eventId)) {
            LogUtils.reportError("Failure to build Log : Event id cannot be null")
        }
        log["en"] = eventId
        // Here "ev" carries the caller's elapsed seconds instead of the fixed "1"; for example, 42
        // becomes "42".
        log["ev"] = elapsedRealtimeSeconds.toString()
        log["cd"] = LogUtils.buildJsonString(NumberRadixUtil.convert(eventData), 2)
        log["et"] = 1.toString()
        log["is"] = "true"
        if (!log.containsKey("en")) {
            LogUtils.reportError("Failure to build Log : Event name cannot be null")
        }
        log["t"] = "ev"
        log["ts"] = System.currentTimeMillis().toString()
        sender.sendLog(log)
    }
}
