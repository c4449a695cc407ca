/*
 * Logcat Logger that prefixes each message with the current thread name and tags it "[SPOS]" plus
 * a class name. Error, warn and info always go to logcat. Debug appears only on builds whose type
 * is not "user", or when the "spos" tag is loggable at DEBUG.
 */
package app.ipc

import android.os.Build
import android.util.Log
import app.log.Logger
import kotlin.reflect.KClass

class SposLogger : Logger {
    private val TAG = "spos"

    var tag = "[SPOS]"

    private val MAX_TAG_LENGTH = 30

    private val debuggable = !"user".contentEquals(Build.TYPE)

    private val threadName: String
        get() {
            val name = Thread.currentThread().name
            // A 40-character thread name keeps its first 30 characters plus "...", and " | " is
            // then appended.
            return (if (name.length > MAX_TAG_LENGTH) {
                name.substring(0, MAX_TAG_LENGTH) + "..."
            } else name) + " | "
        }

    override fun isDebug(): Boolean {
        return debuggable
    }

    override fun setTag(c: KClass<*>) {
        val tag = c.simpleName ?: ""
        //if it is too long to fit in the log tag, use the head part
        if (tag.length > 34) {
            this.tag = "[SPOS]" + tag.subSequence(0, 33)
        } else {
            this.tag = "[SPOS]$tag"
        }
    }

    override fun error(str: String) {
        Log.e(tag, threadName + str)
    }

    override fun debug(str: String) {
        if (debuggable || Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(tag, threadName + str)
        }
    }

    override fun warn(str: String) {
        Log.w(tag, threadName + str)
    }

    override fun info(str: String) {
        Log.i(tag, threadName + str)
    }
}
