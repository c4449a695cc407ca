/*
 * Front end over the client, location-update, path-record and path-notification registries, which
 * are global objects; this class serializes most changes to them on one lock. Calls that add or
 * remove entries take the lock, change a registry, and return a count, a flag or the new minimum.
 * Location listeners also control a status broadcast receiver: it is registered when the first
 * listener arrives and unregistered when the last one leaves. Path records are mirrored to
 * preferences as JSON after each change.
 */
package positioning.location

import android.content.Context
import app.ipc.Status
import app.ipc.StatusStore
import receiver.StatusReceiver
import logging.Logger
import aidl.ListenerProxy
import aidl.LocationListener
import aidl.ServiceStatusCallbackProxy
import android.app.PendingIntent
import android.content.IntentFilter
import android.os.RemoteException
import handler.EventHandler
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

class PositioningManager(
    context: Context,
    val storage: StatusStore,
    val logger: Logger,
) {


    companion object {
        @Volatile
        var instance: PositioningManager? = null

        /**
         * Smallest distance over all location requests, or 100000 when none is registered; read
         * without the lock.
         */
        fun getMinDistance(): Int = LocationUpdateRegistry.locationReportMap
            .minByOrNull { it.value.distance }?.value?.distance ?: 100000


        /**
         * Smallest interval over all location requests, or 86400000 when none is registered.
         */
        fun getMinInterval(): Int = LocationUpdateRegistry.locationReportMap
            .minByOrNull { it.value.interval }?.value?.interval ?: 86400000
    }

    /**
     * Held weakly; once the context is collected, get() returns null and the register and
     * unregister calls below do nothing.
     */
    val context = WeakReference(context)
    val lock = Any()

    val statusReceiver = StatusReceiver()

    init {
        logger.setTag(PositioningManager::class)
    }


    /**
     * Replaces the in-memory path records with those loaded from storage, so the map ends up
     * holding exactly the stored set.
     */
    fun clearPathRecords() {
        synchronized(lock) {
            val pathRecordMap = PathRecordRegistry.pathRecordMap
            pathRecordMap.clear()
            pathRecordMap.putAll(storage.getPathHistoryRecords())
        }
    }

    fun notifyStatusChanged(status: Int) {
        logger.info("@notifyStatusChanged[${Status.of(status)}]")

        synchronized(lock) {
            ClientRegistry.broadcastStatus(status)
        }
    }

    /**
     * Takes no lock itself; addClient and removeClient call it while holding lock.
     */
    fun logClientInfo() {
        ClientRegistry
            .clientMap
            .apply {
                logger.debug("    - num of client : " + size)
                entries.forEach {
                    logger.debug("    - package : ${it.value.packageName}")
                }
            }
    }

    fun unregisterLocationListener(listener: LocationListener): Boolean {
        synchronized(lock) {

            LocationUpdateRegistry
                .locationReportMap
                .apply {
                    // 이제 이 locationUpdate 가 제거됨.
                    val locationUpdate = remove((listener as ListenerProxy).binder)
                    if (locationUpdate != null) {
                        val receiver = locationUpdate.receiver
                        (receiver.listener as ListenerProxy)
                            .binder
                            .unlinkToDeath(receiver, 0)
                    }
                    // Emptiness is checked even when nothing was removed, so with no listeners
                    // left this unregisters the receiver and returns true. An
                    // IllegalArgumentException from a receiver that is not registered is logged.
                    if (isEmpty()) {
                        try {
                            context.get()?.unregisterReceiver(statusReceiver)
                        } catch (e: IllegalArgumentException) {
                            logger.error(e.toString())
                        }
                        // Because apply is inline, this return leaves unregisterLocationListener
                        // itself.
                        return true
                    }
                }
            return false
        }
    }

    fun storePathRecords(set: Set<Map.Entry<String, Int>>) {
        storage
            .logger
            .debug("storePathHistoryRecords")

        // Example: entries a=200 and b=50 are saved as a JSON array of two objects such as
        // {"packageName":"a","distance":200}; an empty set removes the key instead.
        if (set.isNotEmpty()) {
            val jsonArray = JSONArray()
            set.forEach {
                try {
                    val jsonObject = JSONObject()
                    jsonObject.put("packageName", it.key)
                    jsonObject.put("distance", it.value)
                    jsonArray.put(jsonObject)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            storage
                .logger
                .debug("    - jsonArray : $jsonArray")

            // apply() updates the preferences in memory at once and writes them to disk in the
            // background.
            storage
                .prefs
                .edit()
                .putString("path_certs", jsonArray.toString())
                .apply()
        } else {
            storage
                .prefs
                .edit()
                .remove("path_certs")
                .apply()
        }
    }

    val contextReference get() = context

    val pathRecordMap get() = PathRecordRegistry.pathRecordMap
    val locationReportMap get() = LocationUpdateRegistry.locationReportMap
    /**
     * Without this JvmName the getter would be getPathNotificationMap(), which clashes on the JVM
     * with the function of that name below.
     */
    @get:JvmName("pathNotifications")
    val pathNotificationMap get() = PathNotificationRegistry.pathNotificationMap
    val minPathRecordValue get() = PathRecordRegistry.getMinPathRecordValue()

    fun getPathRecords() = pathRecordMap
    fun getLocationUpdateList() = locationReportMap
    fun getPathNotificationMap() = pathNotificationMap

    /** The minimum distances that go to the CP (100001 when none is left). */
    fun getPathRecordNumber() = minPathRecordValue
    fun getPathNotificationNumber() = PathNotificationRegistry.getMinPathDistance()
    /**
     * Companion is named explicitly, because an unqualified getMinInterval() here would call this
     * member itself.
     */
    fun getMinInterval() = Companion.getMinInterval()
    fun getMinDistance() = Companion.getMinDistance()

    fun addClient(uid: Int, pid: Int, packageName: String, callback: ServiceStatusCallbackProxy, handler: EventHandler): ClientRecord? =
        synchronized(lock) {
            ClientRegistry.register(callback, uid, pid, packageName, handler).also { logClientInfo() }
        }

    fun getClientNumber(): Int = synchronized(lock) { ClientRegistry.clientMap.size }

    /**
     * Returns true when no client is left.
     */
    fun removeClient(callback: ServiceStatusCallbackProxy): Boolean =
        synchronized(lock) {
            ClientRegistry.clientMap.remove(callback.binder)?.let {
                try {
                    callback.binder.unlinkToDeath(it.receiver, 0)
                } catch (e: NoSuchElementException) {
                    logger.error(e.toString())
                }
            }
            logClientInfo()
            ClientRegistry.clientMap.isEmpty()
        }

    /**
     * Not under the lock; a RemoteException from the callback is logged rather than thrown.
     */
    fun notifyServiceStatus(callback: ServiceStatusCallbackProxy, status: Int) {
        try {
            ClientRegistry.sendStatus(callback, status)
        } catch (e: RemoteException) {
            logger.error(e.toString())
        }
    }

    /**
     * The first listener also registers [statusReceiver] for the SNLP location intent; the last
     * one to leave unregisters it (unregisterLocationListener).
     */
    fun addLocationUpdate(listener: LocationListener, interval: Int, distance: Int, mode: Int, handler: EventHandler): LocationUpdate? =
        synchronized(lock) {
            // Must be read before registering, because afterwards the map is never empty.
            // Re-registering a listener that is already present, or a failed link, registers no
            // receiver.
            val wasEmpty = locationReportMap.isEmpty()
            LocationUpdateRegistry.registerLocation(listener, interval, distance, mode, handler).also {
                if (it != null && wasEmpty) {
                    context.get()?.registerReceiver(
                        statusReceiver,
                        IntentFilter("com.samsung.android.intent.action.SNLP"),
                        Context.RECEIVER_EXPORTED
                    )
                }
            }
        }

    fun removeLocationUpdate(listener: LocationListener): Boolean = unregisterLocationListener(listener)

    fun getLocationUpdateNumber(): Int = synchronized(lock) { locationReportMap.size }

    /**
     * Path records are kept per calling package and stored under path_certs.
     */
    fun addPathRecord(uid: Int, pid: Int, distance: Int): Int =
        synchronized(lock) {
            // getPackageName throws IllegalStateException when no client matches uid and pid, and
            // then nothing is changed or stored.
            pathRecordMap[ClientRegistry.getPackageName(uid, pid)] = distance
            storePathRecords(pathRecordMap.entries)
            // Example: records 200 and 50 plus a new 80 return 50.
            minPathRecordValue
        }

    fun removePathRecordIfSame(uid: Int, pid: Int): Int =
        synchronized(lock) {
            // Removes the caller's record whatever its distance, then stores the rest and returns
            // the new minimum, 100001 once none is left.
            pathRecordMap.remove(ClientRegistry.getPackageName(uid, pid))
            storePathRecords(pathRecordMap.entries)
            minPathRecordValue
        }

    fun addPathNotification(intent: PendingIntent, distance: Int, handler: EventHandler): Int =
        synchronized(lock) {
            PathNotificationRegistry.addPathNotification(intent, distance, handler)
            PathNotificationRegistry.getMinPathDistance()
        }

    fun removePathNotification(intent: PendingIntent): Int =
        synchronized(lock) {
            // Returns the smallest remaining distance, or 100001 when the last notification is
            // gone.
            pathNotificationMap.remove(intent)
            PathNotificationRegistry.getMinPathDistance()
        }

}
