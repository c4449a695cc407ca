/*
 * Wraps a client's listener binder and hands it back unchanged from asBinder.
 */
package aidl

import android.os.IBinder

class ListenerProxy(val binder: IBinder) : LocationListener {
    override fun asBinder(): IBinder = binder
}
