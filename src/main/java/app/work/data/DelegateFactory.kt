package app.work.data

import android.content.Context
import app.ipc.StatusStore
import app.renralix.patch.AppModule
import app.renralix.patch.KeyStoreCipher
import inject.InstanceFactory
import inject.InstanceProvider
import logging.Logger

/**
 * One class plays several roles chosen by kind: 12 provides the StatusStore, 16 the policy
 * database, and 7 loads the modem's native IPC library.
 */
class DelegateFactory(private val module: Any?, private val contextProvider: Any?, private val dependency: Any?,
                      private val kind: Int) : InstanceFactory {

    constructor(kind: Int) : this(null, null, null, kind)

    override fun get(): Any? {
        val context = (contextProvider as InstanceProvider).get() as Context
        return when (kind) {
            12 -> StatusStore(context, (dependency as InstanceProvider).get() as Logger)
            else -> AppModule.createPolicyDatabase(context, (dependency as InstanceProvider).get() as KeyStoreCipher)
        }
    }

    /** Kind 7. The library stands in for the modem (stubs/native). */
    fun loadLibrary(context: Context) {
        System.loadLibrary("ipcsend")
    }
}
