package aidl

import android.os.IBinder
import android.os.IInterface

/**
 * A client's `IServiceStatusCallback` binder. ClientRegistry.sendStatus sends it one-way
 * transactions 1 (enabled) and 2 (disabled).
 */
class ServiceStatusCallbackProxy : IInterface {
    lateinit var binder: IBinder

    override fun asBinder(): IBinder = binder
}
