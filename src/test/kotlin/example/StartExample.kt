package example

import android.content.Intent
import android.os.Parcel
import com.samsung.android.samsungpositioning.presentation.SpManager
import keystore.AndroidKeyStoreProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start: Robolectric is the host. It does the host's part only: the key store stand-in, the
 * Application (Robolectric creates it from the manifest), binding SpManager with an intent, and one
 * Binder transaction whose answer it prints. Run it with `./start.sh`.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        AndroidKeyStoreProvider.register()
        println("Application: ${RuntimeEnvironment.getApplication().javaClass.name}")
        val intent = Intent(RuntimeEnvironment.getApplication(), SpManager::class.java)
        val binder = Robolectric.buildService(SpManager::class.java, intent).create().get().onBind(intent)
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        data.writeInterfaceToken("com.samsung.android.samsungpositioning.ISamsungPositioning")
        binder.transact(1, data, reply, 0)
        reply.readException()
        println("SpManager answered transaction 1 with ${reply.readInt()}")
    }
}
