/*
 * Turns a hex string into an Android Location by passing it to HexLocationParser.
 */
package mapper

import android.location.Location
import positioning.codec.HexLocationParser

class LocationUpdateMapper {
    fun map(rawData: String): Location = HexLocationParser.parseLocation(rawData)
}
