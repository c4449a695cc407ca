/*
 * Stores and reads app settings in a private SharedPreferences file named after the package. The
 * service status is derived from the two stored flags, and the path history is read from a JSON
 * array kept in the same file. Writes use apply, so a stored value can be read back from memory at
 * once while the disk write finishes later. Many of the getters and setters near the end are
 * alternate names that forward to the main methods.
 */
package app.ipc

import android.content.Context
import android.content.SharedPreferences
import logging.Logger
import org.json.JSONArray
import org.json.JSONException

/**
 * Wraps SharedPreferences access for status and history.
 */
class StatusStore(context: Context, val logger: Logger) {
    /**
     * Context.MODE_PRIVATE keeps the file readable only by this app.
     */
    val prefs: SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    init {
        logger.attach(StatusStore::class)
    }

    fun getLocationModeStatus(): Boolean {
        val locationModeStatus = prefs.getBoolean("locationModeStatus", false)
        logger.debug("getLocationStatus - $locationModeStatus")
        return locationModeStatus
    }

    fun getServiceStatus(): Int {
        // The status is 1 only when both flags are true. On a fresh install the location flag
        // defaults to false, so the status is 2 until storeLocationStatus(true) has been called.
        val status = if (getLocationModeStatus() && getTtActivationStatus()) {
            1
        } else {
            2
        }
        logger.debug("getServiceStatus - ${Status.of(status)}")
        return status
    }

    fun getTtActivationStatus(): Boolean {
        // This flag defaults to true, unlike the location flag.
        val ttActVerStatus = prefs.getBoolean("ttActVerStatus", true)
        logger.debug("getTtActivationStatus - $ttActVerStatus")
        return ttActVerStatus
    }

    fun storeLocationStatus(status: Boolean) {
        logger.debug("storeLocationStatus - $status")
        prefs.edit().putBoolean("locationModeStatus", status).apply()
    }

    fun storeTtActivationStatus(status: Boolean) {
        logger.debug("storeTtActivationStatus - $status")
        prefs.edit().putBoolean("ttActVerStatus", status).apply()
    }

    fun getPathHistoryRecords(): LinkedHashSet<Pair<String, Int>> {
        logger.debug("getPathHistoryRecords")
        // A LinkedHashSet keeps the stored order and drops any repeated packageName and distance
        // pair.
        val pathCerts = LinkedHashSet<Pair<String, Int>>()
        val prefsPathCerts = prefs.getString("path_certs", null)
        if (prefsPathCerts != null) {
            // A malformed string or an entry missing either key throws a JSONException, which ends
            // the loop; the pairs read before that point are still returned.
            try {
                val jsonArray = JSONArray(prefsPathCerts)
                logger.debug("    - jsonArray : ${jsonArray}")
                for (index in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(index)
                    val packageName = jsonObject.getString("packageName")
                    // The "distance" key is read into pathCount, and each entry becomes a
                    // (packageName, distance) pair.
                    val pathCount = jsonObject.getInt("distance")
                    pathCerts.add(Pair(packageName, pathCount))
                    logger.debug("    - packageName : $packageName")
                    logger.debug("    - distance : $pathCount")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return pathCerts
    }

    val preferences: SharedPreferences get() = prefs

    @get:JvmName("serviceStatus")
    val serviceStatus: Int get() = getServiceStatus()

    fun getStatus() = getServiceStatus()

    fun getSpState() = getServiceStatus()

    fun getLocationMode() = getLocationModeStatus()

    fun getLocationCondition() = getLocationModeStatus()

    @get:JvmName("ttActivationStatus")
    val ttActivationStatus: Boolean get() = getTtActivationStatus()

    fun getTtActCondition() = getTtActivationStatus()

    fun setLocationEnabled(status: Boolean) = storeLocationStatus(status)

    fun setTtActVerStatus(status: Boolean) = storeTtActivationStatus(status)

    /**
     * This writes the "osUpdated" key, which no method in this class reads.
     */
    fun setOsUpdated(updated: Boolean) = prefs.edit().putBoolean("osUpdated", updated).apply()
}
