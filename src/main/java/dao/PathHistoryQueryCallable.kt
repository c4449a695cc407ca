package dao

import androidx.room.RoomSQLiteQuery
import androidx.room.util.query
import app.renralix.patch.PathHistoryDao
import java.util.concurrent.Callable

/**
 * Reads the single Int that [countQuery] selects (the row count) and releases the query; [kind] names
 * the caller's callable and is not read.
 */
class PathHistoryQueryCallable(
    private val dao: PathHistoryDao,
    private val countQuery: RoomSQLiteQuery,
    kind: Int
) : Callable<Int> {
    override fun call(): Int {
        try {
            return query(dao.database, countQuery, false, null).use { cursor ->
                if (cursor.moveToFirst()) cursor.getInt(0) else 0
            }
        } finally {
            countQuery.release()
        }
    }
}
