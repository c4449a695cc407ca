package events

import aidl.LocationListener
import aidl.ServiceStatusCallbackProxy
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.samsung.android.samsungpositioning.presentation.SpManager

/**
 * SpManager's handler. Message 0 (from ClientReceiver) carries a dead client's callback and is
 * handled as its disconnect; message 1 (from LocationListenerReceiver) carries a dead listener and
 * is handled as its removeUpdates, or only unregistered when the service is disabled.
 */
class EventHandler(val sp: SpManager) : Handler(Looper.getMainLooper()) {
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            0 -> sp.binder.disconnect(msg.obj as ServiceStatusCallbackProxy)
            1 -> {
                val listener = msg.obj as LocationListener
                try {
                    sp.binder.removeUpdates(listener)
                } catch (e: IllegalStateException) {
                    sp.recordManager.removeLocationUpdate(listener)
                }
            }
        }
    }
}
