package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.ipc.LocationWorkScheduler

/**
 * Registered by PositioningManager while location listeners exist; hands the SNLP location
 * intent to the scheduler.
 */
class StatusReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        LocationWorkScheduler.dispatchIntent(context, intent)
    }
}
