package support

import android.util.Log
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteProgram

object LogUtils {
    fun log(message: String?) {
        Log.d("SamsungAnalytics", message ?: "")
    }

    fun logError(message: String?) {
        Log.e("SamsungAnalytics", message ?: "")
    }

    fun logStats(message: String?) {
        Log.i("SamsungAnalytics", message ?: "")
    }

    fun bindArgs(program: SupportSQLiteProgram, args: Array<Any?>?) = SimpleSQLiteQuery.bind(program, args)
}
