/*
 * Hands each recorded Location to LocationUpdateRegistry.notifyLocation, unchanged.
 */
package record

import android.location.Location
import positioning.location.LocationUpdateRegistry

object LocationRecorder {
    fun record(location: Location) = LocationUpdateRegistry.notifyLocation(location)
}
