package util

import android.content.Context

object ModeStatusFormatter {
    /**
     * The file-log line written after each mode status: the location mode and the telephony
     * activation status as 1 or 0.
     */
    fun format(context: Context, locationMode: Boolean, ttActivation: Boolean): String =
        "201 ${if (locationMode) 1 else 0} ${if (ttActivation) 1 else 0}"
}
