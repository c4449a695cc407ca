/*
 * Provides the base for tests that talk to the positioning service only through Binder
 * transactions. Before each test, ServiceAppTest empties the process-wide client, location,
 * path-record and path-notification registries, turns location on, creates SpManager and keeps the
 * IBinder returned by onBind. Helpers write the interface token and the arguments into a Parcel,
 * then rethrow any exception the reply carries. ClientBinder plays the client side and records
 * each code and Location the service sends back. The format helpers build the hex frames that
 * tests compare with the modem output.
 */
package com.samsung.android.samsungpositioning

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import com.samsung.android.samsungpositioning.presentation.SpManager
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import positioning.location.ClientRegistry
import positioning.location.LocationUpdateRegistry
import positioning.location.PathNotificationRegistry
import positioning.location.PathRecordRegistry

/** A client's status callback or location listener: a real Binder recording what it receives. */
class ClientBinder(private val descriptor: String) : Binder() {
    val codes = mutableListOf<Int>()
    val locations = mutableListOf<Location>()

    /**
     * enforceInterface throws if the caller used another descriptor. A Location is read only when
     * bytes remain and the leading int is non-zero, which is the usual marker for a present
     * Parcelable.
     */
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        data.enforceInterface(descriptor)
        codes += code
        if (data.dataAvail() > 0 && data.readInt() != 0) locations += Location.CREATOR.createFromParcel(data)
        return true
    }
}

/** A bound SpManager driven by Binder transactions, and the frames the modem should get. */
abstract class ServiceAppTest : AppTest() {
    lateinit var spManager: SpManager
    lateinit var service: IBinder

    /**
     * The registries are reached statically and outlive a single test, so entries left by an
     * earlier test would change which frames this test's service sends.
     */
    @Before
    fun bindService() {
        ClientRegistry.clientMap.clear()
        LocationUpdateRegistry.locationReportMap.clear()
        PathRecordRegistry.pathRecordMap.clear()
        PathNotificationRegistry.pathNotificationMap.clear()
        setLocationEnabled(true)
        spManager = Robolectric.buildService(SpManager::class.java).create().get()
        service = spManager.onBind(Intent())
    }

    fun setLocationEnabled(enabled: Boolean) =
        shadowOf(context.getSystemService(LocationManager::class.java)).setLocationEnabled(enabled)

    fun callback() = ClientBinder("com.samsung.android.samsungpositioning.IServiceStatusCallback")
    fun listener() = ClientBinder("com.samsung.android.samsungpositioning.ILocationListener")

    /** One transaction carrying the interface [token]; the service's exception is rethrown here. */
    fun transact(code: Int, token: String = "com.samsung.android.samsungpositioning.ISamsungPositioning",
                 write: Parcel.() -> Unit = {}): Parcel {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        data.writeInterfaceToken(token)
        data.write()
        service.transact(code, data, reply, 0)
        // readException rethrows an exception the service wrote into the reply, so a failed
        // validation surfaces as an exception in the test.
        reply.readException()
        return reply
    }

    fun connect(cb: IBinder?, pkg: String? = "com.example.client") = transact(3) { writeStrongBinder(cb); writeString(pkg) }
    fun disconnect(cb: IBinder) = transact(4) { writeStrongBinder(cb) }
    fun requestUpdates(minTime: Int, minDistance: Int, l: IBinder, mode: Int = 0) =
        transact(5) { writeInt(minTime); writeInt(minDistance); writeInt(mode); writeStrongBinder(l) }
    fun removeUpdates(l: IBinder) = transact(6) { writeStrongBinder(l) }
    fun requestRecord(distance: Int) = transact(7) { writeInt(distance) }

    /**
     * Each helper fills fixed-width hex fields into a frame string. For example, modeStatus(15)
     * ends in "0f00", and apControl(60_000, 50) ends in "0000ea60" followed by "00000032".
     */
    fun modeStatus(value: Int) = "11690006%02x00".format(value)
    fun apControl(interval: Int, distance: Int) = "1169000e0100%08x%08x".format(interval, distance)
    fun pathCommand(type: Int, cmd: Int, distance: Int) = "1169000c0900%02x%02x%08x".format(type, cmd, distance)
}
