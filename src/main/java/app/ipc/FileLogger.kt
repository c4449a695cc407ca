/*
 * Logger that writes debug and info messages to log.txt in the app's files directory, only on
 * builds whose type is not "user". Each message gets its own coroutine on the IO dispatcher. That
 * coroutine opens the file in append mode, writes one line with a GMT timestamp and closes the
 * file again. The other logging methods are not supported.
 */
package app.ipc

import android.content.Context
import android.os.Build
import app.log.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.io.BufferedWriter
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.reflect.KClass

class FileLogger(private val context: Context) : Logger {
    private val debuggable = !"user".contentEquals(Build.TYPE)

    /**
     * SupervisorJob keeps one failed write from cancelling the scope, so later messages are still
     * written.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val dateFormat = SimpleDateFormat("MM-dd HH:mm:ss:SSS", Locale.getDefault())
        .apply { timeZone = TimeZone.getTimeZone("GMT") }

    override fun isDebug(): Boolean {
        return debuggable
    }

    override fun setTag(c: KClass<*>) {
        throw UnsupportedOperationException()
    }

    override fun error(str: String) {
        throw UnsupportedOperationException()
    }

    override fun debug(str: String) {
        if (debuggable) {
            // launch returns at once, so writes from separate coroutines may reach the file in a
            // different order than the calls were made.
            scope.launch { appendLine("log.txt", str) }
        }
    }

    override fun warn(str: String) {
        throw UnsupportedOperationException()
    }

    override fun info(str: String) {
        if (debuggable) {
            scope.launch { appendLine("log.txt", str) }
        }
    }

    private fun appendLine(fileName: String, msg: String) {
        FileWriter("${context.filesDir.path}/$fileName", true).use { writer ->
            BufferedWriter(writer).use {
                // SimpleDateFormat is not thread-safe and lines are written from several IO threads.
                it.append("${synchronized(dateFormat) { dateFormat.format(Date(System.currentTimeMillis())) }}\t$msg\n")
            }
        }
    }
}
