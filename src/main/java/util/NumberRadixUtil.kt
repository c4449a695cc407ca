package util

import android.content.Context
import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteQuery

object NumberRadixUtil {
    /** Runs [query] on [db] (androidx.room's DBUtil.query). */
    fun query(db: RoomDatabase, query: SupportSQLiteQuery, maybeCopy: Boolean): Cursor =
        androidx.room.util.query(db, query, maybeCopy, null)

    /**
     * The database passphrase was replaced, so the encrypted databases made with the old one can no
     * longer be opened: delete their files (policy, path history); they are created anew.
     */
    fun onPasswordReset(context: Context) {
        context.deleteDatabase("encrypted_spos_ttpol_db")
        context.deleteDatabase("oPathDb.db")
    }
}
