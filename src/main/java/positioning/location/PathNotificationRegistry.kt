/*
 * Keeps path-notification pending intents with their distances and reports the smallest distance.
 * It sends each intent a location built from raw values and drops intents whose sender is gone.
 */
package positioning.location

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.util.Log
import handler.EventHandler

object PathNotificationRegistry {

    val pathNotificationMap = hashMapOf<PendingIntent, PathNotification>()

    fun addPathNotification(intent: PendingIntent, i1: Int, a: EventHandler) {
        // A PendingIntent that is already present keeps its receiver and only gets the new
        // distance.
        val pathNotification = pathNotificationMap[intent]

        if (pathNotification == null) {
            pathNotificationMap[intent] = PathNotification(i1, PathNotificationReceiver(intent, a))
        } else {
            pathNotificationMap[intent] = PathNotification(i1, pathNotification.receiver)
        }
    }

    /**
     * Smallest registered distance, or 100001 when none is registered; for distances 300 and 120
     * it returns 120.
     */
    fun getMinPathDistance(): Int = pathNotificationMap.minByOrNull { it.value.distance }?.value?.distance ?: 100001

    fun sendPathNotification(context: Context, l: Long, d: Double, d1: Double, f: Float) {

        // The location is built once, and the same Intent goes to every entry.
        val location = Location("samsung")
            .apply {
                time = l
                latitude = d
                longitude = d1
                accuracy = f
            }

        val intent = Intent().putExtra("location", location)

        val iterator = pathNotificationMap.iterator()

        while (iterator.hasNext()) {
            Log.d("[SPOS]", "sendPathNotification [location: $location ]")
            val entry = iterator.next()

            try {
                entry.value
                    .receiver
                    .intent
                    .send(context, 0, intent)
            } catch (e: PendingIntent.CanceledException) {
                // the sender is gone, so its notification is dropped
                Log.e("[SPOS]", e.toString())
                // Removing through the iterator lets the loop continue without a
                // ConcurrentModificationException.
                iterator.remove()
            }
        }

    }
}
