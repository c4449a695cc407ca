package common

import android.content.Context

/** STAND-IN for the vendor SDKs' context helpers (the SDKs are not available): nothing is supported. */
object ContextUtils {
    fun isSupported(context: Context): Boolean = false

    fun getIdentifier(context: Context): String = ""
}
