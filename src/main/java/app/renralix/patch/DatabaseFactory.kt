/*
 * Builds the process-wide Room databases for policy and path history once a passphrase is
 * available, and binary-searches a newline-separated sorted byte list for a dotted name. Each
 * create method checks its holder field, takes the holder's lock, checks again, then calls its
 * private builder and stores the result. A builder returns null when CryptoService gives no
 * passphrase, so nothing is cached and a later call tries again. matchSuffixRule shares no state
 * with the database code.
 */
package app.renralix.patch

import android.content.Context
import androidx.room.Room
import com.samsung.android.samsungpositioning.data.database.room.PathHistoryDatabase
import com.samsung.android.samsungpositioning.data.database.room.PolicyDatabase
import encryption.EncryptedOpenHelperFactory

class DatabaseFactory : ValueSource {
    override fun call(): SourceValue {
        return DefaultSourceValue(16)
    }

    /**
     * Casts its argument to PriorityItem, so any other type throws ClassCastException; isFlagged
     * below does the same.
     */
    fun getPriority(o: Any): Int {
        return (o as PriorityItem).priority
    }

    fun isFlagged(o: Any): Boolean {
        return (o as PriorityItem).flagged
    }

}

object AppModule {
    /**
     * The policy database of this process, built on first use; null while no passphrase can be had.
     */
    fun createPolicyDatabase(context: Context, keystoreLoader: KeyStoreCipher): PolicyDatabase? =
        PolicyDbHolder.database ?: synchronized(PolicyDbHolder.lock) {
            // Checked again under the lock so two callers racing past the first check build only
            // one database; a null build is never stored.
            PolicyDbHolder.database ?: buildPolicyDatabase(context, keystoreLoader)?.also { PolicyDbHolder.database = it }
        }

    /**
     * The path history database of this process, built on first use; null while no passphrase can be
     * had.
     */
    fun createPathHistoryDatabase(context: Context, keyManager: KeyStoreCipher): PathHistoryDatabase? =
        PathHistoryStore.database ?: synchronized(PathHistoryStore.lock) {
            PathHistoryStore.database ?: buildPathHistoryDatabase(context, keyManager)?.also { PathHistoryStore.database = it }
        }

    private fun buildPolicyDatabase(
        context: Context,
        keystoreLoader: KeyStoreCipher
    ): PolicyDatabase? {
        val passphrase = CryptoService.getPassphrase(context, keystoreLoader) ?: return null
        val name = "encrypted_spos_ttpol_db" /* policy DB filename */

        // Room applies the registered migration where it leads from the stored version, and
        // otherwise drops and recreates the tables; the open helper comes from
        // EncryptedOpenHelperFactory given the passphrase.
        return Room.databaseBuilder(context.applicationContext, PolicyDatabase::class.java, name)
            .addMigrations(PolicyDbHolder.migration)
            .fallbackToDestructiveMigration()
            .openHelperFactory(EncryptedOpenHelperFactory(passphrase))
            .build()
    }

    private fun buildPathHistoryDatabase(
        context: Context,
        keyManager: KeyStoreCipher
    ): PathHistoryDatabase? {
        val passphrase = CryptoService.getPassphrase(context, keyManager) ?: return null
        val name = "oPathDb.db" /* path history DB filename */

        // Same setup as the policy database, with two registered migrations that Room can chain in
        // one upgrade.
        return Room.databaseBuilder(context.applicationContext, PathHistoryDatabase::class.java, name)
            .addMigrations(PathHistoryStore.migration1To2, PathHistoryStore.migration2To3)
            .fallbackToDestructiveMigration()
            .openHelperFactory(EncryptedOpenHelperFactory(passphrase))
            .build()
    }

    /**
     * Binary-searches trie, whose entries each end in '\n' and are sorted by unsigned byte value,
     * for the entry equal to labels from labelIndex on, joined by '.', and returns it as UTF-8 or
     * null. The last entry must end in '\n', or the forward scan runs past the array. Example:
     * trie "com\nnet\n", labels ["net"], index 0: mid 4 backs up to the '\n' at 3, the entry is
     * bytes 4..6, all three bytes match and nothing is left on either side, so "net" is returned.
     */
    fun matchSuffixRule(
        trie: ByteArray,
        labels: Array<ByteArray>,
        labelIndex: Int,
    ): String? {
        val hash = trie
        var low = 0
        var high = hash.size
        while (low < high) {
            var mid = (low + high) / 2

            // Search for a byte '\n' in hash. Start by scanning backwards from mid.
            while (mid > -1 && hash[mid] != '\n'.code.toByte()) {
                mid--
            }
            val startOfLabel = mid + 1

            // Now find the index of the next '\n' in hash.
            var endOfLabel = startOfLabel + 1
            while (hash[endOfLabel] != '\n'.code.toByte()) {
                endOfLabel++
            }

            val hashLength = endOfLabel - startOfLabel

            // Compare the labels, joined by '.', with the entry byte by byte.
            var compareResult: Int
            var expectDot = false
            var labelIndexCopy2 = labelIndex
            var labelIndexCopy = 0
            var hashIndexCopy = 0
            while (true) {
                val byte1: Int
                if (expectDot) {
                    byte1 = '.'.code
                    expectDot = false
                } else {
                    byte1 = labels[labelIndexCopy2][labelIndexCopy].toInt() and 0xff
                }
                val byte2 = hash[startOfLabel + hashIndexCopy].toInt() and 0xff
                compareResult = byte1 - byte2
                if (compareResult != 0) {
                    break
                }
                hashIndexCopy++
                labelIndexCopy++
                if (hashIndexCopy == hashLength) {
                    break
                }
                if (labels[labelIndexCopy2].size == labelIndexCopy) {
                    if (labelIndexCopy2 == labels.size - 1) {
                        break
                    }
                    labelIndexCopy2++
                    expectDot = true
                    // Set to -1 because the dot step also passes the shared increment, which
                    // brings it to 0 for the next label's first byte.
                    labelIndexCopy = -1
                }
            }

            if (compareResult < 0) {
                high = startOfLabel - 1
            } else if (compareResult > 0) {
                low = endOfLabel + 1
            } else {
                // We found a match, but we must make sure it's exact.
                val hashBytesLeft = hashLength - hashIndexCopy

                // Counts the input bytes not yet compared, the rest of this label plus all later
                // labels; when the input has fewer left than the entry it sorts first, so the
                // search moves lower.
                var rawBytesLeft = labels[labelIndexCopy2].size - labelIndexCopy

                val remainingLabels = labels.size
                for (fullLabel in labelIndexCopy2 + 1 until remainingLabels) {
                    rawBytesLeft += labels[fullLabel].size
                }

                if (rawBytesLeft < hashBytesLeft) {
                    high = startOfLabel - 1
                } else if (rawBytesLeft > hashBytesLeft) {
                    low = endOfLabel + 1
                } else {
                    return String(hash, startOfLabel, hashLength, Charsets.UTF_8)
                }
            }
        }
        return null
    }
}

// The supertypes of the DI module DatabaseFactory: a source and the value it gives.
interface ValueSource {
    fun call(): SourceValue
}

open class SourceValue

class DefaultSourceValue(val kind: Int) : SourceValue()

class PriorityItem(val priority: Int, val flagged: Boolean)
