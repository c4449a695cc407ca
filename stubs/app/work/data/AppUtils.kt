// STAND-IN for the vendor analytics SDK's utilities that AnalyticsLogger's send task calls (the SDK
// is not available), with RxJava's fatal-error check.
package app.work.data

import android.content.Context
import android.content.pm.PackageManager
import io.reactivex.rxjava3.exceptions.Exceptions

object AppUtils {
    fun throwIfFatal(error: Throwable) = Exceptions.throwIfFatal(error)

    /** The installed diagnostics agent's version code; 0 when it is not installed. */
    fun versionCode(context: Context): Int = try {
        context.packageManager.getPackageInfo("com.sec.android.diagmonagent", 0).versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        0
    }

    /** The SDK syncs stored properties with its service; there is none here. */
    fun syncProperties(context: Context, configuration: Any?) {
    }

    /** The SDK's encoding of custom dimensions is unknown; the text is kept as is. */
    fun encode(text: String, mode: Int): String = text
}
