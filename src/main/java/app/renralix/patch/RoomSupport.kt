package app.renralix.patch

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import com.samsung.android.samsungpositioning.data.model.celldbresp.local.PatchInfo
import com.samsung.android.samsungpositioning.data.model.policy.PolicyData

// Monitors the database holders synchronize on.
class DatabaseLock
class Lock(val kind: Int)
class SharedLock(val concurrency: Int)
class IndexedHandler(val kind: Int)

typealias DbMigration = DatabaseMigration

/**
 * The entity insertion adapters, by kind: 7 PatchInfo (replacing the row with the same patchKey),
 * 14 PolicyData (replacing the row with the same defaultKey).
 */
class EntityAdapter(database: RoomDatabase, val kind: Int) : EntityInsertionAdapter<Any>(database) {
    override fun createQuery(): String = when (kind) {
        7 -> "INSERT OR REPLACE INTO `PatchInfo` (`patchKey`,`patchClass`,`fcn`,`channel`,`uP`,`patchVersion`,`patchLatIndex`,`patchLonIndex`,`patchLength`,`updated`,`rat`,`cellsByte`,`cellsSize`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"
        else -> "INSERT OR REPLACE INTO `PolicyData` (`defaultKey`,`mcc`,`mnc`,`currentTime`,`version`,`primaryAddress`,`activation`,`activationVersion`,`nextPolicyUpdate`,`supportedRat`,`watchdog`,`serverRedirect`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"
    }

    override fun bind(statement: SupportSQLiteStatement, entity: Any) {
        val values = when (entity) {
            is PatchInfo -> arrayOf<Any?>(entity.patchKey, entity.patchClass, entity.fcn, entity.channel, entity.uP, entity.patchVersion, entity.patchLatIndex, entity.patchLonIndex, entity.patchLength, entity.updated, entity.rat, entity.cellsByte, entity.cellsSize)
            else -> (entity as PolicyData).run {
                arrayOf<Any?>(defaultKey, mcc, mnc, currentTime, version, primaryAddress, activation, activationVersion, nextPolicyUpdate, supportedRat, watchdog, serverRedirect)
            }
        }
        SimpleSQLiteQuery.bind(statement, values)
    }
}

typealias DatabaseAdapter = EntityAdapter

/**
 * The shared statements, by kind: 22 sets patchVersion (first argument) of the patches whose uP is
 * the second argument; 4 empties PolicyData.
 */
class PatchStatement(database: RoomDatabase, val kind: Int) : SharedSQLiteStatement(database) {
    override fun createQuery(): String = when (kind) {
        22 -> "UPDATE PatchInfo SET patchVersion = ? WHERE uP = ?"
        else -> "DELETE FROM PolicyData"
    }
}

typealias DatabaseStatement = PatchStatement

/** Runs [sql] with [args] bound; returns the number of rows changed. */
internal fun RoomDatabase.executeSql(sql: String, vararg args: Any?): Int =
    compileStatement(sql).use { SimpleSQLiteQuery.bind(it, args); it.executeUpdateDelete() }

/** Runs the insert [sql] with [args] bound; returns the new row id (-1 when ignored). */
internal fun RoomDatabase.insertRow(sql: String, vararg args: Any?): Long =
    compileStatement(sql).use { SimpleSQLiteQuery.bind(it, args); it.executeInsert() }
