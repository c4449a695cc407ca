/*
 * Holds a pending intent and a handler; as a send-finished callback it only logs the intent and
 * the package that created it.
 */
package positioning.location

import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log

data class PathNotificationReceiver(
    val intent: PendingIntent,
    val managerHandler: Handler,
) : PendingIntent.OnFinished {

    override fun onSendFinished(
        pendingIntent: PendingIntent,
        intent: Intent,
        resultCode: Int,
        resultData: String,
        resultExtras: Bundle,
    ) {
        Log.i(
            "[SPOS]PathNotificationReceiver",
            "@onSendFinished [$pendingIntent] @to-${pendingIntent.creatorPackage}"
        )
    }
}
