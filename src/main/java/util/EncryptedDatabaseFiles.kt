package util

import android.content.Context

object EncryptedDatabaseFiles {
    /**
     * The database passphrase was replaced, so the encrypted databases made with the old one can no
     * longer be opened: delete their files (policy, path history); they are created anew.
     */
    fun onPasswordReset(context: Context) {
        context.deleteDatabase("encrypted_spos_ttpol_db")
        context.deleteDatabase("oPathDb.db")
    }
}
