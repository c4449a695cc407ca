package app.renralix.patch

import android.database.Cursor
import androidx.room.RoomDatabase
import com.samsung.android.samsungpositioning.data.model.pathhistory.PathPointData

/**
 * The PathHistory table's DAO. Writes and queries run off the main thread.
 */
class PathHistoryDao(val database: RoomDatabase) {

    /** Stores the points in one transaction; a point with id 0 gets a new id. */
    fun insert(points: List<PathPointData>) {
        database.runInTransaction {
            points.forEach {
                database.insertRow(
                    "INSERT OR ABORT INTO `PathHistory` (`id`,`timestamp`,`latitude`,`longitude`,`accuracy`) VALUES (nullif(?, 0),?,?,?,?)",
                    it.id, it.timestamp, it.latitude, it.longitude, it.accuracy
                )
            }
        }
    }

    /** Deletes the [count] oldest points (by timestamp, then id); returns how many went. */
    fun deleteOldest(count: Int): Int = database.executeSql(
        "DELETE FROM PathHistory WHERE id IN (SELECT id FROM PathHistory ORDER BY timestamp ASC, id ASC LIMIT ?)", count
    )

    /** Runs the provider's [sql] with its selection arguments bound. */
    fun query(sql: String, selectionArgs: Array<out Any?>?): Cursor = database.query(sql, selectionArgs)
}
