/*
 * Keeps location listeners in a map keyed by the listener's binder and decides which of them get
 * each new fix. registerLocation creates or replaces a LocationUpdate. notifyLocation filters each
 * fix by interval and distance against the last location sent and records what it sent. unlinkAll
 * removes every death link but keeps the entries.
 */
package positioning.location

import android.location.Location
import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException
import app.ipc.SposLogger
import handler.EventHandler
import aidl.ListenerProxy
import aidl.LocationListener
import java.util.NoSuchElementException

object LocationUpdateRegistry {

    val logger: SposLogger = SposLogger()
        .apply { setTag(LocationUpdateRegistry::class) }
    val locationReportMap = hashMapOf<IBinder, LocationUpdate>()

    fun registerLocation(

        listener: LocationListener,
        i: Int,
        i1: Int,
        i2: Int,
        a: EventHandler,
    ): LocationUpdate? {
        val binder = (listener as ListenerProxy).binder
        var locationUpdate = locationReportMap[binder]

        if (locationUpdate == null) {
            val receiver = LocationListenerReceiver(listener, a)

            // A RemoteException from linkToDeath means the listener is already dead; null is then
            // returned and the map is left alone.
            try {
                (listener as ListenerProxy).binder.linkToDeath(receiver, 0)
                locationUpdate = LocationUpdate(
                    i,
                    i1,
                    i2,
                    receiver,
                    null
                )
            } catch (e: RemoteException) {
                e.printStackTrace()
                locationUpdate = null
            }

            if (locationUpdate != null) {
                locationReportMap[(locationUpdate.receiver.listener as ListenerProxy).binder] =
                    locationUpdate
            }

        } else {
            // Re-registering the same binder replaces interval, distance and mode but keeps the
            // existing receiver, so no second death link is made. It also keeps the last sent
            // location, so filtering carries on from it.
            val location = locationUpdate.lastLocationUpdate
            val receiver = locationUpdate.receiver
            locationUpdate = LocationUpdate(
                i,
                i1,
                i2,
                receiver,
                location
            )
            locationReportMap[binder] = locationUpdate
        }

        return locationUpdate
    }

    fun notifyLocation(location: Location) =
        locationReportMap
            .entries
            .forEach {
                // Example: with interval 10000, distance 50 and the last fix at time 1000, a fix
                // at time 8000 passes the interval test because 8000 - 1000 = 7000 = 10000 - 3000.
                // It is sent only if it also lies at least 50 m away.
                val locationRequest = it.value
                val distance = locationRequest.distance
                val interval = locationRequest.interval
                val lastLocation = locationRequest.lastLocationUpdate
                // A RemoteException from one listener is caught inside the loop, so the remaining
                // listeners still get the fix.
                try {
                    // report when there is no previous location, or when both the interval
                    // (with a 3 second tolerance) and the distance have been reached
                    if (
                        lastLocation == null
                        || ((location.time - lastLocation.time >= interval - 3000)
                                and (location.distanceTo(lastLocation) >= distance))
                    ) {
                        logger.i("    - onLocationChanged conditions satisfied")
                        logger.debug("    - interval: interval $interval distance : $distance")
                        (locationRequest.receiver.listener as ListenerProxy).let {
                            Parcel.obtain()
                                .apply {
                                    writeInterfaceToken("com.samsung.android.samsungpositioning.ILocationListener")
                                    // Writing 1 before the location marks the parcelable as
                                    // present, the form AIDL-generated stubs read.
                                    writeInt(1)
                                    location.writeToParcel(this, 0)
                                }
                                .let { parcel ->
                                    try {
                                        it.binder.transact(1, parcel, null, 1)
                                    } finally {
                                        parcel.recycle()
                                    }
                                }
                        }
                        // Only reached when transact did not throw, so a failed send leaves the
                        // previous location as the reference.
                        locationRequest.lastLocationUpdate = location
                    } else {
                        logger.i("    - onLocationChanged conditions not satisfied")
                        logger.debug("    - interval: interval $interval distance : $distance")
                    }
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }

    fun unlinkAll() =
        locationReportMap.entries.forEach {
            val receiver = it.value.receiver
            // unlinkToDeath throws NoSuchElementException for a receiver that is not linked; it is
            // logged and the loop goes on.
            try {
                (receiver.listener as ListenerProxy).binder.unlinkToDeath(receiver, 0)
            } catch (e: NoSuchElementException) {
                e.printStackTrace()
            }
        }

}
