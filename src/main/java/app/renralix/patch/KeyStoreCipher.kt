/*
 * Sets up the Android Keystore and an AES/CBC/PKCS7 cipher once per instance, and looks up the
 * database key stored in the keystore under a fixed alias. Any failure while obtaining the
 * keystore or the cipher is logged and leaves that property null, so callers must null-check both
 * before use.
 */
package app.renralix.patch

import logging.Logger
import java.io.IOException
import java.nio.ByteOrder
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey

class KeyStoreCipher(val logger: Logger) {

    val keyStore = try {
        KeyStore.getInstance("AndroidKeyStore").also { it.load(null) }
    } catch (e: KeyStoreException) {
        logger.error("getKeyStore: $e")
        null
    } catch (e: NoSuchAlgorithmException) {
        logger.error("getKeyStore: $e")
        null
    } catch (e: CertificateException) {
        logger.error("getKeyStore: $e")
        null
    } catch (e: IOException) {
        logger.error("getKeyStore: $e")
        null
    } catch (e: IllegalArgumentException) {
        logger.error("getKeyStore: $e")
        null
    }

    /**
     * This one Cipher is shared by every caller, and each caller initialises it in encrypt or
     * decrypt mode before using it.
     */
    val cipher = try {
        Cipher.getInstance("AES/CBC/PKCS7Padding")
    } catch (e: NoSuchAlgorithmException) {
        logger.error("getCipher: $e")
        null
    } catch (e: NoSuchPaddingException) {
        logger.error("getCipher: $e")
        null
    }

    companion object {
        /**
         * Used by both the writer and the reader of the stored IV length, so both sides agree on
         * the byte order.
         */
        @JvmField
        val byteOrder = ByteOrder.BIG_ENDIAN // network byte order
    }
    /**
     * Returns null when the keystore is unavailable, when no entry exists under the alias, when
     * the entry is not a SecretKey, or when the lookup throws. A KeyStoreException falls through
     * to the final return with the variable still null.
     */
    fun getSecretKey(): SecretKey? {
        var secretKey: SecretKey? = null

        keyStore?.let {
            try {
                secretKey = it.getKey("com.samsung.android.samsungpositioning_dbsecurekey", null) as? SecretKey
            } catch (e: KeyStoreException) {
                logger.error("getKey: $e")
            } catch (e: NoSuchAlgorithmException) {
                logger.error("getKey: $e")
                return null
            } catch (e: UnrecoverableKeyException) {
                logger.error("getKey: $e")
                return null
            } // if e is KeyStoreException, secretKey is null
        }

        return secretKey
    }
}
