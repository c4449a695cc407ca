/*
 * One listener's request: interval, distance and mode, plus the last location actually sent to it.
 */
package positioning.location

import android.location.Location

data class LocationUpdate(
    val interval: Int,
    val distance: Int,
    val mode: Int,
    val receiver: LocationListenerReceiver,
    var lastLocationUpdate: Location?,
)
