package aidl

import android.os.IBinder

object BinderWrapper {
    /**
     * Always a [ListenerProxy], because the registries key and cast listeners as one.
     */
    fun asInterface(binder: IBinder?): LocationListener? {
        if (binder == null) return null
        val local = binder.queryLocalInterface("com.samsung.android.samsungpositioning.ILocationListener")
        return if (local is ListenerProxy) local else ListenerProxy(binder)
    }
}
