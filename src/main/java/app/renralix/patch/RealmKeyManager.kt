/*
 * Produces the password for an encrypted database, and reads and writes the stored policy row. A
 * random 64-byte password is encrypted with an AES key held in the Android Keystore. The
 * length-prefixed IV and the ciphertext are saved Base64-encoded in the realm_key shared
 * preferences. loadPassword decrypts that entry; when the entry is absent, malformed or cannot be
 * decrypted, it discards it and creates and saves a fresh password. The constructor used fixes
 * what owner and helper hold, so the password methods work only on an instance built from a
 * Context and a KeyStoreCipher, and the policy methods only on one built from a RoomDatabase.
 */
package app.renralix.patch

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import app.work.data.LazyFactory
import com.samsung.android.samsungpositioning.data.model.policy.PolicyData
import java.nio.BufferOverflowException
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.ReadOnlyBufferException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.SecureRandom
import javax.crypto.AEADBadTagException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import util.EncryptedDatabaseFiles

class RealmKeyManager {

    /**
     * Holds either the Context or the RoomDatabase passed in. Each method casts it to the type it
     * needs, so a call on the wrong kind of instance throws ClassCastException.
     */
    @JvmField
    val owner: Any

    /**
     * Holds either the KeyStoreCipher or a DatabaseAdapter over the database, and the methods cast
     * it in the same way as owner.
     */
    @JvmField
    val helper: Any

    constructor(database: RoomDatabase) {
        owner = database
        helper = DatabaseAdapter(database, 14)
        DatabaseStatement(database, 4)
    }

    constructor(context: Context, keyHolder: KeyStoreCipher) {
        owner = context
        helper = keyHolder
    }

    /**
     * Returns the new plaintext password only after its encrypted form has been handed to shared
     * preferences. It returns null, and stores nothing, when no keystore key can be found or
     * generated or when encryption fails. apply() writes the preference asynchronously, so the
     * returned password is usable before the write reaches disk.
     */
    fun encryptAndSavePassword(): ByteArray? {
        val password = ByteArray(64)
        // These 64 bytes from SecureRandom are the password itself. They leave this method only as
        // the plaintext return value.
        SecureRandom().nextBytes(password)
        val keyHolder = helper as KeyStoreCipher

        fun containsEncryptionKey(): Boolean {
            var keyFound = false

            // A null keystore and a KeyStoreException both count as no key, which leads to an
            // attempt to generate one.
            keyHolder.keyStore?.let {
                try {
                    keyFound =
                        it.containsAlias("com.samsung.android.samsungpositioning_dbsecurekey")
                } catch (e: KeyStoreException) {
                    keyHolder.logger.error("containsEncryptionKey: $e")
                }
            }

            return keyFound
        }

        fun generateEncryptionKey(): Boolean {
            val keyGenerator = try {
                KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            } catch (e: NullPointerException) {
                keyHolder.logger.error("generateEncryptionKey: $e")
                return false
            } catch (e: NoSuchAlgorithmException) {
                keyHolder.logger.error("generateEncryptionKey: $e")
                return false
            } catch (e: NoSuchProviderException) {
                keyHolder.logger.error("generateEncryptionKey: $e")
                return false
            } catch (e: IllegalArgumentException) {
                keyHolder.logger.error("generateEncryptionKey: $e")
                return false
            }

            // The block mode and padding must match the AES/CBC/PKCS7Padding transformation of the
            // shared cipher, or cipher.init will reject the key later. No user authentication is
            // required, so the key can be used without the user authenticating first.
            val keySpec = KeyGenParameterSpec.Builder(
                "com.samsung.android.samsungpositioning_dbsecurekey",
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            ).setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(false)
                .build()

            try {
                keyGenerator.init(keySpec)
            } catch (e: InvalidAlgorithmParameterException) {
                keyHolder.logger.error("generateEncryptionKey: $e")
                return false
            }

            try {
                // Generating the key also stores it in the Android Keystore under the alias, where
                // containsEncryptionKey and getSecretKey find it later.
                keyGenerator.generateKey()
            } catch (e: RuntimeException) {
                keyHolder.logger.error("generateEncryptionKey: $e")
                return false
            }
            return true
        }

        fun encryptPassword(password: ByteArray): ByteArray? {
            val cipher = keyHolder.cipher ?: run {
                keyHolder.logger.error("encryptPassword: cipher is null")
                return null
            }
            keyHolder.getSecretKey()?.let { secretKey ->
                try {
                    // No IV is passed here, so the cipher chooses one itself. cipher.iv reads it
                    // back after doFinal so it can be stored next to the ciphertext.
                    cipher.init(Cipher.ENCRYPT_MODE, secretKey)
                } catch (e: InvalidKeyException) {
                    keyHolder.logger.error("encryptPassword: $e")
                    return null
                } catch (e: UnsupportedOperationException) {
                    keyHolder.logger.error("encryptPassword: $e")
                    return null
                }

                val encryptedKey = try {
                    cipher.doFinal(password)
                } catch (e: IllegalStateException) {
                    keyHolder.logger.error("encryptPassword: $e")
                    return null
                } catch (e: IllegalBlockSizeException) {
                    keyHolder.logger.error("encryptPassword: $e")
                    return null
                } catch (e: AEADBadTagException) {
                    keyHolder.logger.error("encryptPassword: $e")
                    return null
                } catch (e: BadPaddingException) {
                    keyHolder.logger.error("encryptPassword: $e")
                    return null
                }

                val iv = cipher.iv

                // Int.SIZE_BITS bytes are reserved besides IV and ciphertext; only four hold the IV length
                val byteArray = ByteArray(Int.SIZE_BITS + iv.size + encryptedKey.size)

                try {
                    // This writes the layout that decryptPassword parses: a big-endian four-byte
                    // IV length, the IV, the ciphertext, then zero bytes filling the rest of the
                    // buffer. With a 16-byte AES IV and the 64-byte password padded by PKCS7 to 80
                    // bytes, the array is 32 + 16 + 80 = 128 bytes, and its last 28 bytes stay
                    // zero.
                    ByteBuffer.wrap(byteArray).order(KeyStoreCipher.byteOrder).putInt(iv.size)
                        .put(iv).put(encryptedKey)
                } catch (e: BufferOverflowException) {
                    keyHolder.logger.error("encryptPassword: $e")
                    return null
                } catch (e: ReadOnlyBufferException) {
                    // ByteBuffer.wrap returns a non-read-only ByteBuffer.
                    keyHolder.logger.error("encryptPassword: $e")
                    return null
                }

                return byteArray
            }
            // Reached when getSecretKey returns null, meaning the key could not be read even
            // though it was found or generated.
            return null
        }

        // Short-circuit evaluation reuses an existing key and generates a new one only when the
        // alias is absent.
        if (containsEncryptionKey() || generateEncryptionKey()) {
            encryptPassword(password)?.let {
                // NO_WRAP keeps the Base64 text on one line and matches the flag that loadPassword
                // decodes with.
                val encodedString = Base64.encodeToString(it, Base64.NO_WRAP)
                val context = owner as Context
                context.getSharedPreferences("realm_key", Context.MODE_PRIVATE).edit().putString(
                    "iv_and_encrypted_key", encodedString
                ).apply()
                return password
            }
        }

        return null
    }

    companion object {
        @Volatile
        @JvmField
        var cachedPassword: ByteArray? = null

        @JvmField
        val handler = IndexedHandler(29)

        /**
         * Returns the database password. It decrypts the stored entry when that entry is usable,
         * and otherwise creates and saves a new password; null means even creating a new password
         * failed.
         */
        @JvmStatic
        fun loadPassword(manager: RealmKeyManager): ByteArray? {
            // Requires an instance built from a Context and a KeyStoreCipher, because owner and
            // helper are cast to those types.
            val context = manager.owner as Context

            val encryptedPasswordWithIv: ByteArray? = context.getSharedPreferences(
                "realm_key", Context.MODE_PRIVATE
            ).getString("iv_and_encrypted_key", null)?.let {
                try {
                    Base64.decode(it, Base64.NO_WRAP)
                } catch (e: IllegalArgumentException) {
                    // invalid Base64 string: the stored password is lost, as on a failed decrypt below.
                    EncryptedDatabaseFiles.onPasswordReset(context)
                    null
                }
            }

            // If there is no stored value, or the Base64 is invalid, a new password is created.
            if (encryptedPasswordWithIv == null) {
                return manager.encryptAndSavePassword()
            }

            val keyHolder = manager.helper as KeyStoreCipher

            // Parses the layout written by encryptPassword. It returns null on any parse, key or
            // cipher failure, which sends the caller down the reset path below.
            fun decryptPassword(encryptedPasswordWithIv: ByteArray): ByteArray? {
                val byteBuffer = ByteBuffer.wrap(encryptedPasswordWithIv)
                byteBuffer.order(KeyStoreCipher.byteOrder)

                val ivLength = try {
                    // The first four big-endian bytes give the IV length. If the array holds fewer
                    // than four bytes, decryption ends here.
                    byteBuffer.int
                } catch (e: BufferUnderflowException) {
                    keyHolder.logger.error("decryptPassword: ivLength $e")
                    return null
                }

                val iv = ByteArray(ivLength)

                try {
                    byteBuffer[iv]
                } catch (e: BufferUnderflowException) {
                    keyHolder.logger.error("decryptPassword: iv $e")
                    return null
                }

                // Subtracts the same 32-byte reserve that the writer added, so the result is
                // exactly the ciphertext length. In the 128-byte example with a 16-byte IV it
                // gives 128 - 48 = 80, and the 28 zero bytes after the ciphertext are left unread.
                val encryptedPasswordWithoutIvLength =
                    encryptedPasswordWithIv.size - (Int.SIZE_BITS + ivLength)

                // A negative length means the array is too short for the reserve and the IV length
                // it claims.
                if (encryptedPasswordWithoutIvLength < 0) {
                    return null
                }

                val encryptedPasswordWithoutIv = ByteArray(encryptedPasswordWithoutIvLength)

                try {
                    byteBuffer[encryptedPasswordWithoutIv]
                } catch (e: BufferUnderflowException) {
                    keyHolder.logger.error("decryptPassword: encryptedPasswordWithoutIv $e")
                    return null
                }

                val cipher = keyHolder.cipher ?: run {
                    keyHolder.logger.error("decryptPassword: cipher is null")
                    return null
                }

                // A missing keystore key returns null below, so a lost key also leads to the
                // stored entry being discarded and replaced.
                keyHolder.getSecretKey()?.let { secretKey ->
                    try {
                        // Decryption must be given the IV stored with the ciphertext, unlike
                        // encryption, where the cipher picks the IV.
                        cipher.init(Cipher.DECRYPT_MODE, secretKey, IvParameterSpec(iv))
                    } catch (e: InvalidKeyException) {
                        keyHolder.logger.error("decryptPassword: $e")
                        return null
                    } catch (e: InvalidAlgorithmParameterException) {
                        keyHolder.logger.error("decryptPassword: $e")
                        return null
                    } catch (e: UnsupportedOperationException) {
                        keyHolder.logger.error("decryptPassword: $e")
                        return null
                    }

                    val password = try {
                        // A wrong key or damaged ciphertext usually fails the PKCS7 padding check
                        // with BadPaddingException instead of returning wrong bytes.
                        cipher.doFinal(encryptedPasswordWithoutIv)
                    } catch (e: IllegalStateException) {
                        keyHolder.logger.error("decryptPassword: $e")
                        return null
                    } catch (e: IllegalBlockSizeException) {
                        keyHolder.logger.error("decryptPassword: $e")
                        return null
                    } catch (e: AEADBadTagException) {
                        keyHolder.logger.error("decryptPassword: $e")
                        return null
                    } catch (e: BadPaddingException) {
                        keyHolder.logger.error("decryptPassword: $e")
                        return null
                    }

                    return password
                }
                return null
            }

            // On this path the old entry is removed before encryptAndSavePassword writes a new
            // one. If that call also fails, null is returned and the preference stays absent.
            return decryptPassword(encryptedPasswordWithIv) ?: run {
                // the stored password is unusable: drop it and create a new one
                context.getSharedPreferences("realm_key", Context.MODE_PRIVATE).edit()
                    .remove("iv_and_encrypted_key").apply()
                EncryptedDatabaseFiles.onPasswordReset(context)
                manager.encryptAndSavePassword()
            }
        }
    }

    /**
     * Reads only the first row of PolicyData and returns null when the table is empty. It requires
     * an instance built from a RoomDatabase.
     */
    fun queryPolicyData(): PolicyData? {
        var policyData: PolicyData? = null
        // The query takes no bind arguments, hence the 0. The pooled query object is released in
        // the finally block.
        val query = RoomSQLiteQuery.acquire(
            "SELECT `PolicyData`.`defaultKey` AS `defaultKey`, `PolicyData`.`mcc` AS `mcc`, `PolicyData`.`mnc` AS `mnc`, `PolicyData`.`currentTime` AS `currentTime`, `PolicyData`.`version` AS `version`, `PolicyData`.`primaryAddress` AS `primaryAddress`, `PolicyData`.`activation` AS `activation`, `PolicyData`.`activationVersion` AS `activationVersion`, `PolicyData`.`nextPolicyUpdate` AS `nextPolicyUpdate`, `PolicyData`.`supportedRat` AS `supportedRat`, `PolicyData`.`watchdog` AS `watchdog`, `PolicyData`.`serverRedirect` AS `serverRedirect` FROM PolicyData",
            0
        )
        val database = owner as RoomDatabase
        // Room throws here when this is called from inside a suspending transaction, so this
        // blocking read must run outside one.
        database.assertNotSuspendingTransaction()
        // The two trailing arguments ask for no cursor copy and no cancellation signal.
        val cursor = androidx.room.util.query(database, query, false, null)
        try {
            // Column indices are resolved by name once, before any value is read, so the order of
            // columns in the SELECT does not matter.
            val defaultKeyColumn = LazyFactory.getColumnIndexOrThrow(cursor, "defaultKey")
            val mccColumn = LazyFactory.getColumnIndexOrThrow(cursor, "mcc")
            val mncColumn = LazyFactory.getColumnIndexOrThrow(cursor, "mnc")
            val currentTimeColumn = LazyFactory.getColumnIndexOrThrow(cursor, "currentTime")
            val versionColumn = LazyFactory.getColumnIndexOrThrow(cursor, "version")
            val primaryAddressColumn = LazyFactory.getColumnIndexOrThrow(cursor, "primaryAddress")
            val activationColumn = LazyFactory.getColumnIndexOrThrow(cursor, "activation")
            val activationVersionColumn = LazyFactory.getColumnIndexOrThrow(cursor, "activationVersion")
            val nextPolicyUpdateColumn = LazyFactory.getColumnIndexOrThrow(cursor, "nextPolicyUpdate")
            val supportedRatColumn = LazyFactory.getColumnIndexOrThrow(cursor, "supportedRat")
            val watchdogColumn = LazyFactory.getColumnIndexOrThrow(cursor, "watchdog")
            val serverRedirectColumn = LazyFactory.getColumnIndexOrThrow(cursor, "serverRedirect")
            if (cursor.moveToFirst()) {
                val defaultKey = cursor.getInt(defaultKeyColumn)
                val mcc = cursor.getInt(mccColumn)
                val mnc = cursor.getInt(mncColumn)
                val currentTime = cursor.getInt(currentTimeColumn)
                val version = cursor.getInt(versionColumn)
                // The !! further down requires primaryAddress to be non-NULL. A NULL value throws
                // NullPointerException instead of producing a PolicyData.
                val primaryAddress: String? =
                    if (cursor.isNull(primaryAddressColumn)) null else cursor.getString(
                        primaryAddressColumn
                    )
                val activation = cursor.getInt(activationColumn)
                val activationVersion = cursor.getInt(activationVersionColumn)
                val nextPolicyUpdate = cursor.getInt(nextPolicyUpdateColumn)
                val supportedRat = cursor.getInt(supportedRatColumn)
                val watchdog = cursor.getInt(watchdogColumn)
                // SQLite has no boolean type, so serverRedirect is stored as an integer and any
                // nonzero value reads as true.
                val serverRedirect = cursor.getInt(serverRedirectColumn) != 0
                policyData = PolicyData(
                    defaultKey,
                    mcc,
                    mnc,
                    currentTime,
                    version,
                    primaryAddress!!,
                    activation,
                    activationVersion,
                    nextPolicyUpdate,
                    supportedRat,
                    watchdog,
                    serverRedirect
                )
            }
        } finally {
            // Runs even when a column lookup or the !! throws, so the cursor is closed and the
            // query is returned to its pool in every case.
            cursor.close()
            query.release()
        }
        return policyData
    }

    /**
     * Stores the policy, replacing the stored one (same defaultKey).
     */
    fun insertPolicy(policyData: PolicyData) {
        // Requires an instance built from a RoomDatabase, whose helper is the DatabaseAdapter.
        val database = owner as RoomDatabase
        database.assertNotSuspendingTransaction()
        // The insert runs inside a transaction on the calling thread, after the same check that no
        // suspending transaction is active.
        database.runInTransaction { (helper as DatabaseAdapter).insert(policyData) }
    }
}
