package agent

import android.content.Context

/** STAND-IN for the vendor diagnostics SDK's agent helpers (the SDK is not available). */
object AgentUtils {
    const val TAG = "DIAGMON_SDK"

    fun getAgentMode(context: Context): Int = 0
}
