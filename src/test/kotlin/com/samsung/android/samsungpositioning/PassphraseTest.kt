/*
 * Checks how the passphrase for the encrypted databases is created, kept and recovered.
 * getPassphrase returns 64 bytes, caches them in RealmKeyManager.cachedPassword and keeps an
 * encrypted record in the realm_key preferences; clearing the cache forces the next call to read
 * that record back. If the key store's key is gone or the record cannot be read, a new passphrase
 * and a new record replace the old ones and the encrypted policy file is deleted. With no key
 * store provider at all, nothing is stored and both encrypted database factories return null.
 */
package com.samsung.android.samsungpositioning

import android.content.Context
import app.ipc.SposLogger
import app.renralix.patch.AppModule
import app.renralix.patch.CryptoService
import app.renralix.patch.KeyStoreCipher
import app.renralix.patch.PolicyDbHolder
import app.renralix.patch.RealmKeyManager
import keystore.AndroidKeyStoreProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.Security

@RunWith(RobolectricTestRunner::class)
class PassphraseTest : AppTest() {
    private fun passphrase() = CryptoService.getPassphrase(context, KeyStoreCipher(SposLogger()))

    private fun storedRecord() = context.getSharedPreferences("realm_key", Context.MODE_PRIVATE).getString("iv_and_encrypted_key", null)

    @Test
    fun passphraseIsCreatedStoredAndReadBack() {
        val created = passphrase()!!
        assertEquals(64, created.size)
        val record = storedRecord()!!
        // Read back from the stored record with the key store's key, not from the cache.
        RealmKeyManager.cachedPassword = null
        assertArrayEquals(created, passphrase())
        // Reading the passphrase back must leave the record untouched; a changed record here would
        // mean the read path had created a new passphrase.
        assertEquals(record, storedRecord())
    }

    /**
     * Asking for the writable database makes Room create the file, and this must happen off the
     * main thread. Closing the database and clearing PolicyDbHolder means no open or cached handle
     * to the file carries over into the next phase.
     */
    private fun createPolicyFile() {
        val policies = AppModule.createPolicyDatabase(context, KeyStoreCipher(SposLogger()))!!
        offMain { policies.openHelper.writableDatabase }
        policies.close()
        PolicyDbHolder.database = null
        assertTrue(context.getDatabasePath("encrypted_spos_ttpol_db").exists())
    }

    @Test
    fun lostKeyReplacesPassphraseAndDropsEncryptedDatabases() {
        val first = passphrase()!!
        val record = storedRecord()
        createPolicyFile()

        // Emptying the provider's key map leaves no key for decrypting the stored record.
        AndroidKeyStoreProvider.keys.clear()
        RealmKeyManager.cachedPassword = null
        val second = passphrase()!!
        assertFalse(first.contentEquals(second))
        assertNotEquals(record, storedRecord())
        assertFalse(context.getDatabasePath("encrypted_spos_ttpol_db").exists())

        // A record that is not Base64 loses the passphrase the same way.
        createPolicyFile()
        // commit writes synchronously, so the next passphrase call is certain to see the bad
        // record.
        context.getSharedPreferences("realm_key", Context.MODE_PRIVATE).edit().putString("iv_and_encrypted_key", "not base64!").commit()
        RealmKeyManager.cachedPassword = null
        assertFalse(second.contentEquals(passphrase()))
        assertFalse(context.getDatabasePath("encrypted_spos_ttpol_db").exists())
    }

    @Test
    fun noKeyStoreLeavesEncryptedDatabasesClosed() {
        Security.removeProvider("AndroidKeyStore")
        assertNull(passphrase())
        assertNull(storedRecord())
        assertNull(AppModule.createPolicyDatabase(context, KeyStoreCipher(SposLogger())))
        assertNull(AppModule.createPathHistoryDatabase(context, KeyStoreCipher(SposLogger())))
    }
}
