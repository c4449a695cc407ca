package positioning.service

import aidl.BinderWrapper
import aidl.LocationListener
import aidl.ServiceStatusCallbackProxy
import android.app.PendingIntent
import android.content.Context
import android.location.LocationManager
import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import app.ipc.EventLogger
import app.ipc.LocationWorkScheduler
import com.samsung.android.samsungpositioning.R
import com.samsung.android.samsungpositioning.presentation.SpManager
import command.PathEventType
import positioning.location.PositioningManager
import util.ModeStatusFormatter

/**
 * The Binder stub for the `com.samsung.android.samsungpositioning.ISamsungPositioning` interface.
 *
 * Each incoming IPC call is dispatched from [onTransact] to the corresponding method, which
 * delegates the actual work to [SpManager].
 *
 * The methods throw:
 * - [IllegalArgumentException] when an argument fails validation.
 * - [IllegalStateException] when the service is disabled or an internal error occurs.
 *
 * @param spManager The manager that owns all subsystems.
 */
class SamsungPositioningStub(val spManager: SpManager) : Binder(), IInterface {

    init {
        // Registering the descriptor makes queryLocalInterface return this object, so in-process
        // callers bypass parcelling.
        this.attachInterface(this, "com.samsung.android.samsungpositioning.ISamsungPositioning")
    }

    /**
     * These texts go back to remote callers as exception messages.
     */
    val notEnabledMessage = "SamsungPositioning is not enabled"
    val internalErrorMessage = "Internal error"
    val needStatusCallbackMessage = "Need IServiceStatusCallback"
    val needLocationListenerMessage = "Need ILocationListener"
    val needPendingIntentMessage = "Need PendingIntent"

    /**
     * The stub is its own binder, so no separate object is created per call.
     */
    override fun asBinder(): IBinder {
        return this
    }

    /**
     * Handles the `connect` call.
     *
     * Steps performed:
     * 1. Validates that a [ServiceStatusCallbackProxy] and [callingPackage] were provided.
     * 2. Registers the client via [PositioningManager.addClient]; for the first client the
     *    LOCATION_MONITOR_FIRST_TIME action is dispatched.
     * 3. If the service is enabled and this is the first client, sends mode status 8 and restarts
     *    path recording when path records exist.
     * 4. Sends the current service status back to the caller.
     */
    fun connect(aCallback: ServiceStatusCallbackProxy?, callingPackage: String?) {
        spManager.androidLogger.f("@connect")
        spManager.androidLogger.d("    - packageName : $callingPackage")
        val callerUID = "uid ${Binder.getCallingUid()} $callingPackage"
        EventLogger.logEvent(mapOf("UID" to callerUID), "Connect")

        // Validation runs after the event is logged, so rejected calls still produce a Connect
        // event.
        if (aCallback == null)
            throw IllegalArgumentException(needStatusCallbackMessage)
        if (callingPackage == null)
            throw IllegalArgumentException("packageName shouldn't be null")
        spManager.fileLogger.f("200 ${spManager.context.resources.getString(R.string.mode_status_sw_version)} 3.1.03.26")

        // A null result from addClient is reported as an internal error, and nothing after it
        // runs.
        spManager.recordManager
            .addClient(
                Binder.getCallingUid(),
                Binder.getCallingPid(),
                callingPackage,
                aCallback,
                spManager.serviceHandler
            ) ?: throw IllegalStateException(internalErrorMessage)

        // The count is read after addClient, so 1 means this caller is the only client.
        val clientNumber = spManager.recordManager.getClientNumber()
        if (clientNumber == 1){
            LocationWorkScheduler.dispatchAction(spManager.context, "com.samsung.android.intent.action.LOCATION_MONITOR_FIRST_TIME")
        }
        // When no LocationManager is available, false is stored as the location status.
        spManager.sharedPreferencesUtility.storeLocationStatus((spManager.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?)?.isLocationEnabled ?: false)
        EventLogger.logEvent(mapOf("Number" to clientNumber.toString()), "Connect")

        val sstatus: Int = spManager.sharedPreferencesUtility.serviceStatus
        // A serviceStatus of 1 means enabled; the other methods reject calls with any other value.
        if(sstatus == 1){
            if(clientNumber == 1){
                LocationWorkScheduler.sendModeStatus(spManager.context, 8)
                spManager.fileLogger.f(ModeStatusFormatter.format(
                    spManager.context,
                    spManager.sharedPreferencesUtility.getLocationMode(),
                    spManager.sharedPreferencesUtility.ttActivationStatus
                ))
                spManager.recordManager.clearPathRecords()
                // Reason 2 with the minimum distance is the same start signal requestRecord sends.
                if(spManager.recordManager.pathRecordMap.isNotEmpty()) {
                    val recordMinDistance = spManager.recordManager.minPathRecordValue
                    spManager.androidLogger.d("    - minDistance : $recordMinDistance")
                    notifyPathRecord(2, recordMinDistance)
                }
            }
        } else {
            spManager.androidLogger.f("    - service disabled")
        }

        // The status is sent even when the service is disabled, so the client always learns the
        // current state.
        spManager.recordManager.notifyServiceStatus(aCallback, sstatus)
    }

    /**
     * Handles the `disconnect` call.
     *
     * Steps performed:
     * 1. Validates that a [ServiceStatusCallbackProxy] was provided.
     * 2. Removes the caller from the client list via [PositioningManager.removeClient].
     * 3. If that was the last client, stops and clears the location updates and, when no path
     *    records or notifications remain, sends mode status 1; otherwise recalculates the CP
     *    interval and distance.
     */
    fun disconnect(aCallback: ServiceStatusCallbackProxy?) {
        spManager.androidLogger.f("@disconnect")
        if (aCallback == null)
            throw IllegalArgumentException(needStatusCallbackMessage)

        // True means the last client was removed.
        val isClientMapEmpty = spManager.recordManager.removeClient(aCallback)
        if(isClientMapEmpty){
            // Interval and distance 0 are sent only when location reports exist, and the map is
            // cleared afterwards.
            if(spManager.recordManager.locationReportMap.isNotEmpty()) {
                updateCpInterval(0, 0)
                spManager.recordManager.locationReportMap.clear()
            }
            // Mode status 1 is sent only when neither path records nor path notifications remain,
            // so those outlive the last client.
            if(spManager.recordManager.pathRecordMap.isEmpty() && spManager.recordManager.pathNotificationMap.isEmpty()) {
                LocationWorkScheduler.sendModeStatus(spManager.context, 1)
                spManager.fileLogger.f(ModeStatusFormatter.format(
                    spManager.context,
                    spManager.sharedPreferencesUtility.getLocationMode(),
                    spManager.sharedPreferencesUtility.ttActivationStatus
                ))
            }
        } else {
            // Other clients remain, so the interval and distance are recomputed from the remaining
            // subscriptions.
            if(spManager.recordManager.locationReportMap.isNotEmpty()){
                val recordMinInterval = PositioningManager.getMinInterval()
                val recordMinDistance = PositioningManager.getMinDistance()
                updateCpInterval(recordMinInterval, recordMinDistance)
            }
        }
    }

    fun notifyPathRecord(eventReason: Int, recordMinDistance:Int){
        LocationWorkScheduler.sendCommandStatus(spManager.context, PathEventType.PATH_RECORD, eventReason, recordMinDistance)
    }

    /**
     * Handles the `requestLocationUpdates` call.
     *
     * Steps performed:
     * 1. Validates [minTime] (10 000–86 400 000 ms), [minDistance] (0–100 000 m), [mode] (must be 0),
     *    and the [LocationListener] proxy — throws [IllegalArgumentException] on failure.
     * 2. Checks that the service is running; throws [IllegalStateException] if not.
     * 3. Records the current minimum interval and distance before modification.
     * 4. Registers the listener via [PositioningManager.addLocationUpdate].
     * 5. Recalculates the new minimum interval/distance across all active subscriptions.
     * 6. Calls [updateCpInterval] only if the new minimum interval or distance is smaller than before.
     */
    fun requestLocationUpdates(minTime: Int, minDistance: Int, mode: Int, aListener: LocationListener?) {
        spManager.androidLogger.f("@requestLocationUpdates")
        spManager.androidLogger.d("   - minTime : $minTime, minDistance : $minDistance, mode :$mode")
        // Both bounds are inclusive: 10 000 and 86 400 000 ms pass, and 86 400 001 fails.
        if (10000 > minTime || minTime >= 86400001)
            throw IllegalArgumentException("minTime in millisecond needs to be between 10000 and 86400000")
        // 0 m is allowed, and 100 001 m is the first rejected value.
        if (0 > minDistance || minDistance >= 100001)
            throw IllegalArgumentException("minDistance in meter needs to be between 0 and 100000")
        if (mode != 0)
            throw IllegalArgumentException("only mode 0 supported")
        if (aListener == null)
            throw IllegalArgumentException(needLocationListenerMessage)
        if (spManager.sharedPreferencesUtility.serviceStatus != 1)
            throw IllegalStateException(notEnabledMessage)

        // Minimums are captured before the listener is added, so the comparison below shows
        // whether the new request tightens them.
        val recordMinInterval = PositioningManager.getMinInterval()
        val recordMinDistance = PositioningManager.getMinDistance()

        val error = spManager.recordManager.addLocationUpdate(aListener, minTime, minDistance, mode, spManager.serviceHandler)
        if (error == null)
            throw IllegalStateException(internalErrorMessage)

        // The new minimums are read and sent while holding spManager.lock; the previous ones were
        // read before taking it.
        synchronized(spManager.lock) {
            val newMinInterval = PositioningManager.getMinInterval()
            val newMinDistance = PositioningManager.getMinDistance()
            spManager.androidLogger.d("    - Prev min interval : $recordMinInterval  - Prev min distance : $recordMinDistance  " +
                    "- New min interval : $newMinInterval" +
                    "  - New min distance : $newMinDistance")

            // An update is sent only when a minimum drops. With a previous interval of 60 000 ms,
            // a 30 000 ms request sends one. A 120 000 ms request at a larger distance changes
            // neither minimum and sends nothing.
            if (newMinInterval < recordMinInterval || newMinDistance < recordMinDistance){
                updateCpInterval(newMinInterval, newMinDistance)
            } else {
                spManager.androidLogger.d("No need to update CP")
            }
        }
    }

    fun updateCpInterval(interval: Int, distance: Int) {
        LocationWorkScheduler.sendIntervalMode(spManager.context, interval, distance)
    }

    /**
     * Handles the `removeUpdates` call.
     *
     * Steps performed:
     * 1. Validates the [LocationListener] proxy and service status — throws exceptions on failure.
     * 2. Calls [PositioningManager.removeLocationUpdate] to unregister the listener.
     * 3. If that call returns true, sets the CP interval and distance to zero; otherwise sets them
     *    from the remaining subscriptions (a 10 000 ms interval while more than one remains).
     */
    fun removeUpdates(aListener: LocationListener?) {
        spManager.androidLogger.f("@removeUpdates")
        if (aListener == null)
            throw IllegalArgumentException(needLocationListenerMessage)
        if (spManager.sharedPreferencesUtility.serviceStatus != 1)
            throw IllegalStateException(notEnabledMessage)

        val updateMapLen = spManager.recordManager.removeLocationUpdate(aListener)

        // True here means no location subscriptions remain, so the interval and distance are reset
        // to 0.
        if(updateMapLen) {
           updateCpInterval(0, 0)
            return
        }
        val numLocationUpdate = spManager.recordManager.getLocationUpdateNumber()
        // With more than one subscription left, the interval is fixed at 10 000 ms, the lowest
        // accepted interval, and is not recomputed. Only the distance uses the current minimum.
        if (numLocationUpdate > 1){
            updateCpInterval(10000, PositioningManager.getMinDistance())
        } else {
            updateCpInterval(PositioningManager.getMinInterval(), PositioningManager.getMinDistance())
        }
    }

    /**
     * Handles the `requestRecord` call.
     *
     * Steps performed:
     * 1. Validates that [minDistance] is between 100 and 100 000 m — throws [IllegalArgumentException] on failure.
     * 2. Checks that the service is running; throws [IllegalStateException] if not.
     * 3. Registers the caller's minimum distance via [PositioningManager.addPathRecord], which
     *    returns the new global minimum.
     * 4. Calls [notifyPathRecord] with the new minimum.
     */
    private fun requestRecord(minDistance: Int) {
        spManager.androidLogger.f("@requestRecord - uid: ${Binder.getCallingUid()}")
        spManager.androidLogger.d("    - minDistance:$minDistance")
        EventLogger.logEvent(mapOf("UID" to "uid " + Binder.getCallingUid()), "PathRecord")

        // Records need at least 100 m, a higher floor than the 0 m allowed for location updates
        // and notifications.
        if (100 > minDistance || minDistance >= 100001)
            throw IllegalArgumentException("minDistance in meter needs to be between 100 and 100000")
        if (spManager.sharedPreferencesUtility.serviceStatus != 1)
            throw IllegalStateException(notEnabledMessage)

        // The entry is keyed by caller uid and pid; the return value is the minimum across all
        // records, not this caller's distance.
        val recordMinDistance =
            spManager.recordManager.addPathRecord(Binder.getCallingUid(), Binder.getCallingPid(), minDistance)
        spManager.androidLogger.d("    - recordMinDistance [$recordMinDistance]")
        EventLogger.logEvent(mapOf("Number" to spManager.recordManager.pathRecordMap.size.toString()), "PathRecord")

        notifyPathRecord(2, recordMinDistance)
    }

    /**
     * Handles the `removeRecord` call.
     *
     * Steps performed:
     * 1. Checks that the service is running; throws [IllegalStateException] if not.
     * 2. Removes the caller's path-record entry via [PositioningManager.removePathRecordIfSame].
     * 3. If the new minimum is 100001 (no path records left), stops path recording;
     *    otherwise restarts it with the new minimum distance.
     */
    private fun removeRecord() {
        spManager.androidLogger.f("@removeRecord")
        if (spManager.sharedPreferencesUtility.serviceStatus != 1)
            throw IllegalStateException(notEnabledMessage)

        val recordMinDistance =
            spManager.recordManager.removePathRecordIfSame(Binder.getCallingUid(), Binder.getCallingPid())
        // 100001 is one past the largest distance requestRecord accepts, so it cannot be a real
        // minimum and marks "no records left". Reason 1 with 0 stops recording, and reason 2
        // restarts it with the new minimum.
        if(recordMinDistance == 100001){
            notifyPathRecord(1, 0)
        } else {
            notifyPathRecord(2, recordMinDistance)
        }
    }

    /**
     * Handles the `requestNotification` call.
     *
     * Steps performed:
     * 1. Validates that the [PendingIntent] is not null and [distance] is between 0 and 100 000 m —
     *    throws [IllegalArgumentException] on failure.
     * 2. Checks that the service is running; throws [IllegalStateException] if not.
     * 3. Registers the [PendingIntent] via [PositioningManager.addPathNotification], which returns
     *    the new global minimum notification distance.
     * 4. Sends a PATH_NOTIFICATION command with that minimum.
     */
    private fun requestNotification(aPendingIntent: PendingIntent?, distance: Int) {
        spManager.androidLogger.f("@requestNotification")
        spManager.androidLogger.d("    - distance:$distance")
        if (aPendingIntent == null)
            throw IllegalArgumentException(needPendingIntentMessage)
        // Both bounds are inclusive: 0 to 100 000 m.
        if (0 > distance || distance >= 100001)
            throw IllegalArgumentException("distance in meter needs to be between 0 and 100000")
        if (spManager.sharedPreferencesUtility.serviceStatus != 1)
            throw IllegalStateException(notEnabledMessage)


        val minVal = spManager.recordManager.addPathNotification(aPendingIntent, distance, spManager.serviceHandler)
        // The minimum notification distance across all registrations is sent with reason 2.
        LocationWorkScheduler.sendCommandStatus(spManager.context, PathEventType.PATH_NOTIFICATION, 2, minVal)
    }

    /**
     * Handles the `removeNotification` call.
     *
     * Steps performed:
     * 1. Validates that the [PendingIntent] is not null — throws [IllegalArgumentException] on failure.
     * 2. Checks that the service is running; throws [IllegalStateException] if not.
     * 3. Removes the entry via [PositioningManager.removePathNotification]. If the updated minimum
     *    is 100001 (no notifications left), stops the PATH_NOTIFICATION command; otherwise restarts
     *    it with the new minimum distance.
     */
    private fun removeNotification(aPendingIntent: PendingIntent?) {
        spManager.androidLogger.f("@removeNotification")
        if (aPendingIntent == null)
            throw IllegalArgumentException(needPendingIntentMessage)
        if (spManager.sharedPreferencesUtility.serviceStatus != 1)
            throw IllegalStateException(notEnabledMessage)

        val minVal = spManager.recordManager.removePathNotification(aPendingIntent)
        // The 100001 marker works as in removeRecord: reason 1 with 0 stops notifications, and
        // reason 2 resends the new minimum.
        if(minVal == 100001){
            LocationWorkScheduler.sendCommandStatus(spManager.context, PathEventType.PATH_NOTIFICATION, 1, 0)
        } else {
            LocationWorkScheduler.sendCommandStatus(spManager.context, PathEventType.PATH_NOTIFICATION, 2, minVal)
        }
    }

    /**
     * Handles the `registerCPGeoFence` call; the request is only logged.
     */
    private fun registerCPGeoFence() {
        spManager.androidLogger.f("@registerCPGeoFence")
    }

    /**
     * Handles the `deRegisterCPGeoFence` call; the request is only logged.
     */
    private fun deRegisterCPGeoFence(clientID: Int) {
        spManager.androidLogger.f("@deRegisterCPGeoFence")
        spManager.androidLogger.d("    - clientId$clientID")
    }

    /**
     * Handles the `geoFencePassRate` call, which is not implemented.
     *
     * @throws UnsupportedOperationException always.
     */
    private fun geoFencePassRate(
        latitude: Double,
        longitude: Double,
        radius: Double,
        aListener: LocationListener?
    ): Nothing {
        throw UnsupportedOperationException("Not implemented")
    }

    /**
     * A handler that throws leaves before writeNoException, so Binder reports that exception to
     * the caller instead of a normal reply.
     */
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // Codes 1..0x00FFFFFF are the FIRST_CALL_TRANSACTION..LAST_CALL_TRANSACTION range used by
        // interface methods. For these, enforceInterface checks the caller's interface token and
        // throws SecurityException on a mismatch. System codes skip the check.
        if (code in 1..0x00FFFFFF)
            data.enforceInterface("com.samsung.android.samsungpositioning.ISamsungPositioning")

        // 1598968902 equals IBinder.INTERFACE_TRANSACTION; the reply is the descriptor so callers
        // can confirm which interface this binder implements.
        return if (code == 1598968902) {
            reply!!.writeString("com.samsung.android.samsungpositioning.ISamsungPositioning")
            true
        } else {
            when (code) {
                // Takes no arguments and always replies with the int 1.
                1 -> {
                    reply!!.writeNoException()
                    reply.writeInt(1)
                    true
                }
                // The single int argument is read and ignored; only an empty success reply is
                // sent.
                2 -> {
                    data.readInt()
                    reply!!.writeNoException()
                    true
                }
                3 -> {
                    val readStrongBinder = data.readStrongBinder()
                    // A null binder becomes a null callback, which connect rejects with
                    // IllegalArgumentException.
                    val statusCallback: ServiceStatusCallbackProxy? = if (readStrongBinder == null) {
                        null
                    } else {
                        // An in-process caller gets its own ServiceStatusCallbackProxy back; a
                        // remote binder is wrapped in a new proxy.
                        val localInterface =
                            readStrongBinder.queryLocalInterface("com.samsung.android.samsungpositioning.IServiceStatusCallback")
                        if (localInterface != null && localInterface is ServiceStatusCallbackProxy) localInterface else {
                            val stub = ServiceStatusCallbackProxy()
                            stub.binder = readStrongBinder
                            stub
                        }
                    }
                    connect(statusCallback, data.readString())
                    reply!!.writeNoException()
                    true
                }
                4 -> {
                    val readStrongBinder = data.readStrongBinder()
                    val statusCallback: ServiceStatusCallbackProxy? = if (readStrongBinder == null) {
                        null
                    } else {
                        val localInterface =
                            readStrongBinder.queryLocalInterface("com.samsung.android.samsungpositioning.IServiceStatusCallback")
                        if (localInterface != null && localInterface is ServiceStatusCallbackProxy) localInterface else {
                            val stub = ServiceStatusCallbackProxy()
                            stub.binder = readStrongBinder
                            stub
                        }
                    }
                    disconnect(statusCallback)
                    reply!!.writeNoException()
                    true
                }
                5 -> {
                    // Fields must be read in the order the caller wrote them: minTime,
                    // minDistance, mode, then the listener binder.
                    val minTime = data.readInt()
                    val minDistance = data.readInt()
                    val mode = data.readInt()
                    val locationListener = BinderWrapper.asInterface(data.readStrongBinder())
                    requestLocationUpdates(minTime, minDistance, mode, locationListener)
                    reply!!.writeNoException()
                    true
                }
                6 -> {
                    removeUpdates(BinderWrapper.asInterface(data.readStrongBinder()))
                    reply!!.writeNoException()
                    true
                }
                7 -> {
                    requestRecord(data.readInt())
                    reply!!.writeNoException()
                    true
                }
                8 -> {
                    removeRecord()
                    reply!!.writeNoException()
                    true
                }
                9 -> {
                    // A non-zero int flag precedes a parcelled PendingIntent and 0 means null. The
                    // distance int follows it, so the intent must be read first.
                    val pendingIntent =
                        if (data.readInt() != 0) PendingIntent.CREATOR.createFromParcel(data) else null
                    requestNotification(pendingIntent, data.readInt())
                    reply!!.writeNoException()
                    true
                }
                10 -> {
                    val pendingIntent =
                        if (data.readInt() != 0) PendingIntent.CREATOR.createFromParcel(data) else null
                    removeNotification(pendingIntent)
                    reply!!.writeNoException()
                    true
                }
                // These five values are read only to consume the arguments; the call is logged and
                // always answers 0.
                11 -> {
                    data.readDouble()
                    data.readDouble()
                    data.readInt()
                    data.readInt()
                    data.readInt()
                    registerCPGeoFence()
                    reply!!.writeNoException()
                    reply.writeInt(0)
                    true
                }
                12 -> {
                    deRegisterCPGeoFence(data.readInt())
                    reply!!.writeNoException()
                    reply.writeInt(0)
                    true
                }
                // geoFencePassRate always throws, so this branch never writes a reply and needs no
                // Boolean result.
                13 -> {
                    geoFencePassRate(
                        data.readDouble(),
                        data.readDouble(),
                        data.readDouble(),
                        BinderWrapper.asInterface(data.readStrongBinder())
                    )
                }
                else -> super.onTransact(code, data, reply, flags)
            }
        }
    }

}
