package encryption

import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

/**
 * STAND-IN for SQLCipher's SupportOpenHelperFactory(passphrase), whose native library has no
 * build for this host: it opens PLAIN SQLite through androidx.sqlite's framework factory and
 * ignores the passphrase. Nothing opened through it is encrypted.
 */
class EncryptedOpenHelperFactory(@Suppress("UNUSED_PARAMETER") passphrase: ByteArray) :
    SupportSQLiteOpenHelper.Factory by FrameworkSQLiteOpenHelperFactory()
