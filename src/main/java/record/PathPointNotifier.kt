/*
 * Forwards one path point (time, latitude, longitude, accuracy) with its context to
 * PathNotificationRegistry.sendPathNotification.
 */
package record

import android.content.Context
import positioning.location.PathNotificationRegistry

object PathPointNotifier {
    fun notify(context: Context, time: Long, latitude: Double, longitude: Double, accuracy: Float) =
        PathNotificationRegistry.sendPathNotification(context, time, latitude, longitude, accuracy)
}
