/*
 * Forwards a client's binder death to a handler: binderDied posts message code 0 with the dead
 * status callback as the message object.
 */
package positioning.location

import android.os.Handler
import android.os.IBinder
import android.os.Message
import aidl.ServiceStatusCallbackProxy

data class ClientReceiver(
    val statusCallback: ServiceStatusCallbackProxy,
    val handler: Handler,
) : IBinder.DeathRecipient {

    override fun binderDied() {
        synchronized(this) {
            handler.sendMessage(
                Message.obtain()
                    .apply {
                        what = 0
                        obj = statusCallback
                    }
            )
        }
    }
}
