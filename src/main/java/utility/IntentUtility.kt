/*
 * Passes an action string, with its context, straight to LocationWorkScheduler.dispatchAction.
 */
package utility

import android.content.Context
import app.ipc.LocationWorkScheduler

object IntentUtility {
    fun sendAction(context: Context, action: String) = LocationWorkScheduler.dispatchAction(context, action)
}
