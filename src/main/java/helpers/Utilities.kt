package helpers

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteQuery
import util.NumberRadixUtil

object Utilities {
    fun query(db: RoomDatabase, query: SupportSQLiteQuery, maybeCopy: Boolean): Cursor =
        NumberRadixUtil.query(db, query, maybeCopy)

    /** Pairs joined the way AnalyticsLogger.run splits them: key \u0005 value, pairs by \u0004. */
    fun joinMap(map: Map<String?, String?>): String = map.entries.joinToString("\u0004") { "${it.key}\u0005${it.value}" }
}
