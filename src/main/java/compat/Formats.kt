package compat

import androidx.work.WorkInfo

object Formats {
    /** The logtype column's name of a log type; 1 is "dvc", as AnalyticsLogger.queryLogs reads it back. */
    fun logTypeName(type: Int): String = if (type == 1) "dvc" else type.toString()

    /** The name of a work state stored as its int (ordinal + 1). */
    fun stateName(state: Int): String = WorkInfo.State.values()[state - 1].name
}
