package app.renralix.patch

import android.content.Context

/**
 * The passphrase of the encrypted databases: loaded (or created) once per process through
 * RealmKeyManager and kept in RealmKeyManager.cachedPassword. Null when there is no key store.
 */
object CryptoService {
    fun getPassphrase(context: Context, keyStoreCipher: KeyStoreCipher): ByteArray? =
        RealmKeyManager.cachedPassword ?: synchronized(RealmKeyManager.handler) {
            RealmKeyManager.cachedPassword
                ?: RealmKeyManager.loadPassword(RealmKeyManager(context, keyStoreCipher))?.also { RealmKeyManager.cachedPassword = it }
        }
}
