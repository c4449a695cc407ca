/*
 * Keeps status-callback clients in a map keyed by each callback's binder, with no locking of its
 * own. register links a ClientReceiver to the binder's death before storing a record. sendStatus
 * sends a one-way transaction chosen by ModeMapper.ordinal, and broadcastStatus repeats it for
 * every client. unlinkAll detaches each death link but leaves the map filled.
 */
package positioning.location

import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException
import handler.EventHandler
import mapping.ModeMapper
import aidl.ServiceStatusCallbackProxy
import java.util.NoSuchElementException

object ClientRegistry {

    val clientMap = hashMapOf<IBinder, ClientRecord>()

    fun register(

        callback: ServiceStatusCallbackProxy,
        i: Int,
        i1: Int,
        packageName: String,
        a: EventHandler,
    ): ClientRecord? {
        // A callback that is already present gets its existing record back unchanged, so a
        // repeated register neither updates uid, pid or package name nor links a second time.
        var clientRecord = clientMap[callback.binder]

        if (clientRecord == null) {
            val clientReceiver = ClientReceiver(callback, a)

            clientRecord = ClientRecord(
                i,
                i1,
                packageName,
                clientReceiver,
            )

            try {
                // linkToDeath throws RemoteException when the binder is already dead; the record
                // is then dropped and null is returned without touching the map.
                callback.binder.linkToDeath(clientReceiver, 0)
            } catch (e: RemoteException) {
                e.printStackTrace()
                clientRecord = null;
            }


            if (clientRecord != null) {
                clientMap[clientRecord.receiver.statusCallback.binder] = clientRecord
            }
        }

        return clientRecord
    }

    /**
     * Finds the package of the first client whose uid and pid both match; with no match,
     * checkNotNull throws IllegalStateException with "There is no client".
     */
    fun getPackageName(i: Int, i1: Int): String = checkNotNull(
        clientMap
            .entries
            .firstOrNull {
                it.value.uid == i && it.value.pid == i1
            }
    ) { "There is no client" }.value.packageName

    fun sendStatus(callback: ServiceStatusCallbackProxy, i: Int) {
        // the first status is sent as transaction 1, the second as transaction 2
        when (ModeMapper.ordinal(i)) {
            0 -> {
                Parcel.obtain()
                    .apply {
                        writeInterfaceToken("com.samsung.android.samsungpositioning.IServiceStatusCallback")
                    }
                    .let {
                        try {
                            // Flag 1 makes the call one-way, so no reply parcel is given; an
                            // ordinal other than 0 or 1 sends nothing.
                            callback.binder.transact(1, it, null, 1)
                        } finally {
                            it.recycle()
                        }
                    }
            }

            1 -> {
                Parcel.obtain()
                    .apply {
                        writeInterfaceToken("com.samsung.android.samsungpositioning.IServiceStatusCallback")
                    }
                    .let {
                        try {
                            callback.binder.transact(2, it, null, 1)
                        } finally {
                            it.recycle()
                        }
                    }
            }
        }
    }

    fun broadcastStatus(i: Int) {
        clientMap.entries.forEach {
            // Each client's RemoteException is logged on its own, so the other clients still get
            // the status.
            try {
                sendStatus(it.value.receiver.statusCallback, i)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    fun unlinkAll() {
        clientMap.entries.forEach {
            try {
                val clientReceiver = it.value.receiver
                clientReceiver.statusCallback.binder
                    .unlinkToDeath(clientReceiver, 0)
            } catch (e: NoSuchElementException) {
                e.printStackTrace()
            }
        }
    }

}
