/*
 * Forwards a location listener's binder death to the handler: binderDied logs, then posts message
 * code 1 with the dead listener as the message object.
 */
package positioning.location

import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.util.Log
import handler.EventHandler
import aidl.LocationListener

class LocationListenerReceiver(
    val listener: LocationListener,
    b: EventHandler,
) : IBinder.DeathRecipient {

    /**
     * The EventHandler is kept as a plain Handler and is used only to post that message.
     */
    val handler: Handler = b

    override fun binderDied() {
        Log.e("[SPOS]LocationUpdateReceiver", "@binderDied [$this]")
        synchronized(this) {
            handler.sendMessage(
                Message.obtain()
                    .apply {
                        what = 1
                        obj = listener
                    }
            )
        }
    }
}
