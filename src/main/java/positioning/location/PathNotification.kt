/*
 * Pairs a path-notification distance with the receiver that holds its pending intent.
 */
package positioning.location

data class PathNotification(
    val distance: Int,
    val receiver: PathNotificationReceiver,
)
