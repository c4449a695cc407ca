/*
 * Upgrades the SQLite schemas behind Room databases: one Migration subclass whose kind picks a
 * branch, and each branch rebuilds tables by creating the target table, copying rows with INSERT …
 * SELECT, dropping the old table and renaming or indexing. The cell, lite and policy branches
 * catch any exception, then drop every table they touch and recreate the targets empty, so the
 * database still opens with the expected schema but without the old rows. Both path-history
 * branches have no such fallback. The cell branch takes its RenraLixReq and PatchReq definitions
 * from CellDatabaseHolder, so its normal and fallback paths create identical tables. Inside each
 * branch, parent tables are rebuilt before the tables whose foreign keys point at them.
 */
package app.renralix.patch

import android.util.Log
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

// kind selects the schema migration: 0 cell, 1 lite, 2 and 3 path history, otherwise policy
class DatabaseMigration(start: Int, end: Int, val kind: Int) : Migration(start, end) {
    /**
     * Room calls this with the open database when upgrading from start to end; every change goes
     * through execSQL, and returning normally tells Room the step is complete.
     */
    override fun migrate(database: SupportSQLiteDatabase) {
        // Any kind other than 0 to 3, including negative values, falls into the else branch.
        when (kind) {
            0 -> {
                try {
                    Log.i(CellDatabaseHolder.logTag, "migrate cell from 1 to 2")
                    // The target table must exist before the INSERT … SELECT below; IF NOT EXISTS
                    // keeps this statement from failing when the table is already there.
                    database.execSQL(CellDatabaseHolder.CREATE_CELL_DB_REQ_SQL)
                    // Copies every row column for column and keeps defaultKey, so the reqKey
                    // values copied into PatchReq next still match their parent rows. A NULL in
                    // any column that is NOT NULL here (all but gci, pci and fcn) makes the insert
                    // throw, and the catch path runs.
                    database.execSQL(
                        "INSERT INTO RenraLixReq (defaultKey, sN, model, apkVer, \n" +
                                "                                reqType, dbType, patchClass, mcc, mnc, apVer, cpVer, policyVer, \n" +
                                "                                tac, gci, pci, fcn, encKey, utcKey, request, rat, mode, date, \n" +
                                "                                isWifiJob, ipcVer)\n" +
                                "                                SELECT defaultKey, sN, model, apkVer, reqType, dbType, patchClass, \n" +
                                "                                mcc, mnc, apVer, cpVer, policyVer, tac, gci, pci, fcn, encKey, \n" +
                                "                                utcKey, request, rat, mode, date, isWifiJob, ipcVer \n" +
                                "                                FROM RenraLixReqDataModel"
                    )
                    // The old table is dropped only after its rows have been copied.
                    database.execSQL("DROP TABLE RenraLixReqDataModel")
                    // PatchReq is filled only after RenraLixReq, because PatchReq.reqKey is a
                    // foreign key to RenraLixReq.defaultKey and the parent rows must already be
                    // there.
                    database.execSQL(CellDatabaseHolder.CREATE_PATCH_REQ_SQL)
                    // The old columns d12 and d13 land in encryptedLatIndex and encryptedLonIndex;
                    // every other column keeps its name.
                    database.execSQL(
                        "INSERT INTO PatchReq (defaultKey, reqKey, patchVersion, \n" +
                                "                                encryptedLatIndex, latIndex, encryptedLonIndex, lonIndex, \n" +
                                "                                patchFcn, patchKey) \n" +
                                "                                SELECT defaultKey, reqKey, patchVersion, d12, latIndex, d13, \n" +
                                "                                lonIndex, patchFcn, patchKey FROM Patch"
                    )
                    database.execSQL("DROP TABLE Patch")
                    // The index keeps the name index_Patch_reqKey although it now sits on
                    // PatchReq, and it covers the foreign-key column reqKey.
                    database.execSQL(
                        "CREATE INDEX IF NOT EXISTS `index_Patch_reqKey` ON `PatchReq` (`reqKey`)"
                    )
                    // The new table is built under a temporary name because PatchInfo still holds
                    // the rows to copy; here cellsByte is NOT NULL.
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `NewPatchInfo` \n" +
                                "                                (`patchKey` TEXT NOT NULL, `patchClass` INTEGER NOT NULL, \n" +
                                "                                `fcn` INTEGER NOT NULL, `channel` INTEGER, `uP` INTEGER NOT NULL, \n" +
                                "                                `patchVersion` INTEGER NOT NULL, `patchLatIndex` INTEGER NOT NULL, \n" +
                                "                                `patchLonIndex` INTEGER NOT NULL, `patchLength` INTEGER NOT NULL, \n" +
                                "                                `updated` INTEGER NOT NULL, `rat` INTEGER, `cellsByte` BLOB NOT NULL, \n" +
                                "                                `cellsSize` INTEGER NOT NULL, PRIMARY KEY(`patchKey`))"
                    )
                    // IFNULL turns a NULL cellsByte into a zero-length blob so that the NOT NULL
                    // column accepts it; an old row with cellsByte NULL is copied with an empty
                    // blob and its other columns unchanged. A NULL in any other NOT NULL column
                    // still makes this throw.
                    database.execSQL(
                        "INSERT INTO NewPatchInfo (patchClass, fcn, channel, uP, \n" +
                                "                                patchVersion, patchLatIndex, patchLonIndex, patchLength, \n" +
                                "                                patchKey, updated, rat, cellsByte, cellsSize) \n" +
                                "                                SELECT patchClass, fcn, channel, uP, patchVersion, patchLatIndex, \n" +
                                "                                patchLonIndex, patchLength, patchKey, updated, rat, IFNULL(cellsByte, X''), \n" +
                                "                                cellsSize FROM PatchInfo"
                    )
                    // The drop must come before the rename, because the name PatchInfo is in use
                    // until then.
                    database.execSQL("DROP TABLE PatchInfo")
                    database.execSQL("ALTER TABLE NewPatchInfo RENAME TO PatchInfo")
                    // TtPolData is removed from this database without copying; IF EXISTS makes
                    // this a no-op when it is absent.
                    database.execSQL("DROP TABLE IF EXISTS TtPolData")
                } catch (e: Exception) {
                    // This is reached at the first failing statement, and it can leave tables half
                    // migrated, for example RenraLixReq filled while Patch has not yet been
                    // copied.
                    Log.e(CellDatabaseHolder.logTag, "migrate cell from 1 to 2 failed: $e")
                    // Old, new and temporary table names are all dropped, because the failure may
                    // have happened before or after any drop or rename; IF EXISTS makes each drop
                    // harmless when that table is missing. All rows in these tables are lost.
                    database.execSQL("DROP TABLE IF EXISTS RenraLixReqDataModel")
                    database.execSQL("DROP TABLE IF EXISTS RenraLixReq")
                    database.execSQL("DROP TABLE IF EXISTS PatchReq")
                    database.execSQL("DROP TABLE IF EXISTS Patch")
                    database.execSQL("DROP TABLE IF EXISTS PatchInfo")
                    database.execSQL("DROP TABLE IF EXISTS NewPatchInfo")
                    database.execSQL("DROP TABLE IF EXISTS TtPolData")
                    // Recreates the targets empty from the same shared SQL as the normal path, so
                    // both outcomes end with the same schema.
                    database.execSQL(CellDatabaseHolder.CREATE_CELL_DB_REQ_SQL)
                    database.execSQL(CellDatabaseHolder.CREATE_PATCH_REQ_SQL)
                    // Uses the same index name as the normal path.
                    database.execSQL("CREATE INDEX IF NOT EXISTS `index_Patch_reqKey` ON `PatchReq` (`reqKey`)")
                    // Creates PatchInfo directly under its final name with the same definition as
                    // NewPatchInfo above.
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `PatchInfo` \n" +
                                "                                (`patchKey` TEXT NOT NULL, `patchClass` INTEGER NOT NULL, \n" +
                                "                                `fcn` INTEGER NOT NULL, `channel` INTEGER, `uP` INTEGER NOT NULL, \n" +
                                "                                `patchVersion` INTEGER NOT NULL, `patchLatIndex` INTEGER NOT NULL, \n" +
                                "                                `patchLonIndex` INTEGER NOT NULL, `patchLength` INTEGER NOT NULL, \n" +
                                "                                `updated` INTEGER NOT NULL, `rat` INTEGER, `cellsByte` BLOB NOT NULL, \n" +
                                "                                `cellsSize` INTEGER NOT NULL, PRIMARY KEY(`patchKey`))"
                    )
                }
            }
            // Rebuilds PlmnDb, then AreaInfo, then EnbInfo, each by creating the new table,
            // copying, dropping and renaming.
            1 -> {
                try {
                    Log.i(DbHolder.logTag, "migrate lite from 1 to 2")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `NewPlmnDb` \n" +
                                "                                (`plmn` TEXT NOT NULL, `mcc` INTEGER NOT NULL, \n" +
                                "                                `mnc` INTEGER NOT NULL, `dbVersion` INTEGER NOT NULL, \n" +
                                "                                `expiryDate` INTEGER NOT NULL, `updated` INTEGER NOT NULL, \n" +
                                "                                `responseType` INTEGER NOT NULL, `numAreaInfo` INTEGER NOT NULL, \n" +
                                "                                `timestamp` INTEGER NOT NULL, PRIMARY KEY(`plmn`))"
                    )

                    // Copies all nine columns unchanged; because every new column is NOT NULL, a
                    // NULL in any old row makes this throw and the catch path resets all three
                    // tables.
                    database.execSQL(
                        "INSERT INTO NewPlmnDb (plmn, mcc, mnc, dbVersion, expiryDate, updated, responseType, numAreaInfo, timestamp) \n" +
                                "                                SELECT plmn, mcc, mnc, dbVersion, expiryDate, updated, responseType, numAreaInfo, timestamp FROM PlmnDb"
                    )
                    database.execSQL("DROP TABLE PlmnDb")
                    // PlmnDb is renamed before AreaInfo is built, so the foreign key from AreaInfo
                    // to PlmnDb(plmn) refers to the rebuilt table.
                    database.execSQL("ALTER TABLE NewPlmnDb RENAME TO PlmnDb")
                    // ON DELETE CASCADE means that deleting a PlmnDb row also deletes the AreaInfo
                    // rows whose plmnKey matches it.
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `NewAreaInfo` \n" +
                                "                                (`defaultKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
                                "                                `plmnKey` TEXT NOT NULL, `areaCode` INTEGER NOT NULL, \n" +
                                "                                `areaLatIndex` INTEGER NOT NULL, `areaLonIndex` INTEGER NOT NULL, \n" +
                                "                                `areaClass` INTEGER NOT NULL, `numEnbInfo` INTEGER NOT NULL, \n" +
                                "                                FOREIGN KEY(`plmnKey`) REFERENCES `PlmnDb`(`plmn`) \n" +
                                "                                ON UPDATE NO ACTION ON DELETE CASCADE )"
                    )
                    // defaultKey is copied so that EnbInfo.areaInfoKey values still point at the
                    // same area rows.
                    database.execSQL(
                        "INSERT INTO NewAreaInfo (defaultKey, plmnKey, areaCode, areaLatIndex, areaLonIndex, areaClass, numEnbInfo) \n" +
                                "                                SELECT defaultKey, plmnKey, areaCode, areaLatIndex, areaLonIndex, areaClass, numEnbInfo FROM AreaInfo"
                    )
                    database.execSQL("DROP TABLE AreaInfo")
                    database.execSQL("ALTER TABLE NewAreaInfo RENAME TO AreaInfo")
                    // Indexes the foreign-key column plmnKey of the renamed table.
                    database.execSQL(
                        "CREATE INDEX IF NOT EXISTS `index_AreaInfo_plmnKey` ON `AreaInfo` (`plmnKey`)"
                    )
                    // EnbInfo is built after AreaInfo has been renamed, and deleting an AreaInfo
                    // row cascades to its EnbInfo rows.
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `NewEnbInfo` \n" +
                                "                                (`areaInfoKey` INTEGER NOT NULL, \n" +
                                "                                `defaultKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
                                "                                `enbId` INTEGER NOT NULL, `enbLatIndexDiff` INTEGER NOT NULL, \n" +
                                "                                `enbLonIndexDiff` INTEGER NOT NULL, \n" +
                                "                                FOREIGN KEY(`areaInfoKey`) REFERENCES `AreaInfo`(`defaultKey`) ON UPDATE NO ACTION ON DELETE CASCADE )"
                    )
                    // Keeps defaultKey and areaInfoKey, so the links to AreaInfo survive the
                    // rebuild.
                    database.execSQL(
                        "INSERT INTO NewEnbInfo (areaInfoKey, defaultKey, enbId, enbLatIndexDiff, enbLonIndexDiff) \n" +
                                "                                SELECT areaInfoKey, defaultKey, enbId, enbLatIndexDiff, enbLonIndexDiff FROM EnbInfo"
                    )
                    database.execSQL("DROP TABLE EnbInfo")
                    database.execSQL("ALTER TABLE NewEnbInfo RENAME TO EnbInfo")
                    database.execSQL(
                        "CREATE INDEX IF NOT EXISTS `index_EnbInfo_areaInfoKey` ON `EnbInfo` (`areaInfoKey`)"
                    )
                } catch (e: Exception) {
                    // Drops both the old and the New* names, since the failure may have come
                    // before or after any rename; the existing rows are lost.
                    Log.e(DbHolder.logTag, "migrate lite from 1 to 2 failed: $e")
                    database.execSQL("DROP TABLE IF EXISTS PlmnDb")
                    database.execSQL("DROP TABLE IF EXISTS NewPlmnDb")
                    database.execSQL("DROP TABLE IF EXISTS AreaInfo")
                    database.execSQL("DROP TABLE IF EXISTS NewAreaInfo")
                    database.execSQL("DROP TABLE IF EXISTS EnbInfo")
                    database.execSQL("DROP TABLE IF EXISTS NewEnbInfo")
                    // Recreates the three tables empty, parents first, with the same definitions
                    // as the normal path.
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `PlmnDb` \n" +
                                "                                (`plmn` TEXT NOT NULL, `mcc` INTEGER NOT NULL, \n" +
                                "                                `mnc` INTEGER NOT NULL, `dbVersion` INTEGER NOT NULL, \n" +
                                "                                `expiryDate` INTEGER NOT NULL, `updated` INTEGER NOT NULL, \n" +
                                "                                `responseType` INTEGER NOT NULL, `numAreaInfo` INTEGER NOT NULL, \n" +
                                "                                `timestamp` INTEGER NOT NULL, PRIMARY KEY(`plmn`))"
                    )
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `AreaInfo` \n" +
                                "                                (`defaultKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
                                "                                `plmnKey` TEXT NOT NULL, `areaCode` INTEGER NOT NULL, \n" +
                                "                                `areaLatIndex` INTEGER NOT NULL, `areaLonIndex` INTEGER NOT NULL, \n" +
                                "                                `areaClass` INTEGER NOT NULL, `numEnbInfo` INTEGER NOT NULL, \n" +
                                "                                FOREIGN KEY(`plmnKey`) REFERENCES `PlmnDb`(`plmn`) \n" +
                                "                                ON UPDATE NO ACTION ON DELETE CASCADE )"
                    )
                    // Uses the same index names as the normal path.
                    database.execSQL(
                        "CREATE INDEX IF NOT EXISTS `index_AreaInfo_plmnKey` ON `AreaInfo` (`plmnKey`)"
                    )
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS `EnbInfo` \n" +
                                "                                (`areaInfoKey` INTEGER NOT NULL, \n" +
                                "                                `defaultKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
                                "                                `enbId` INTEGER NOT NULL, `enbLatIndexDiff` INTEGER NOT NULL, \n" +
                                "                                `enbLonIndexDiff` INTEGER NOT NULL, \n" +
                                "                                FOREIGN KEY(`areaInfoKey`) REFERENCES `AreaInfo`(`defaultKey`) ON UPDATE NO ACTION ON DELETE CASCADE )"
                    )
                    database.execSQL(
                        "CREATE INDEX IF NOT EXISTS `index_EnbInfo_areaInfoKey` ON `EnbInfo` (`areaInfoKey`)"
                    )
                }
            }
            // This branch has no try/catch, so an SQL error here propagates out of migrate instead
            // of resetting the table.
            2 -> {
                Log.i(PathHistoryStore.logTag, "migrate pathHistory from 1 to 2")
                // In this version only id is NOT NULL; timestamp, latitude, longitude and accuracy
                // may hold NULL.
                database.execSQL(
                    "CREATE TABLE new_PathHistory ( "
                            + "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                            + "timestamp  INTEGER, "
                            + "latitude REAL,"
                            + "longitude REAL, "
                            + "accuracy REAL)"
                )
                // Copies every row, NULLs included, and keeps each id.
                database.execSQL(
                    "INSERT INTO new_PathHistory (id, timestamp, latitude, longitude, accuracy) "
                            + "SELECT id, timestamp, latitude, longitude, accuracy FROM PathHistory"
                )
                // The drop comes before the rename, because the name PathHistory is in use until
                // then.
                database.execSQL("DROP TABLE PathHistory")
                database.execSQL("ALTER TABLE new_PathHistory RENAME TO PathHistory")
            }
            // This step makes the four data columns NOT NULL and, like kind 2, has no fallback.
            3 -> {
                Log.i(PathHistoryStore.logTag, "migrate pathHistory from 2 to 3")
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `NewPathHistory` (`timestamp` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `accuracy` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)"
                )
                // Rows with a NULL in any of the four columns are skipped rather than copied; a
                // row whose accuracy is NULL is lost, while a row with all four set keeps its id.
                database.execSQL(
                    "INSERT INTO NewPathHistory (id, timestamp, latitude, longitude, accuracy) "
                            + "SELECT id, timestamp, latitude, longitude, accuracy FROM PathHistory WHERE timestamp IS NOT NULL AND latitude IS NOT NULL AND longitude IS NOT NULL AND accuracy IS NOT NULL"
                )
                // The old table, including the skipped rows, goes away here.
                database.execSQL("DROP TABLE PathHistory")
                database.execSQL("ALTER TABLE NewPathHistory RENAME TO PathHistory")
            }
            else -> {
                // Moves the rows of TtPolData into PolicyData under new column names.
                try {
                    Log.i(PolicyDbHolder.logTag, "migrate policy from 1 to 2")
                    // defaultKey is an INTEGER PRIMARY KEY, so SQLite uses it as the rowid alias.
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS PolicyData " +
                                "(`defaultKey` INTEGER NOT NULL, " +
                                "`mcc` INTEGER NOT NULL, " +
                                "`mnc` INTEGER NOT NULL, " +
                                "`currentTime` INTEGER NOT NULL, " +
                                "`version` INTEGER NOT NULL, " +
                                "`primaryAddress` TEXT NOT NULL, " +
                                "`activation` INTEGER NOT NULL, " +
                                "`activationVersion` INTEGER NOT NULL, " +
                                "`nextPolicyUpdate` INTEGER NOT NULL, " +
                                "`supportedRat` INTEGER NOT NULL, " +
                                "`watchdog` INTEGER NOT NULL, " +
                                "`serverRedirect` INTEGER NOT NULL, " +
                                "PRIMARY KEY(`defaultKey`))"
                    )
                    // The insert leaves out defaultKey, so SQLite assigns it from the rowid; in an
                    // empty PolicyData, three copied rows get 1, 2 and 3. Each ttp* column maps by
                    // position onto the listed column, for example ttpPSAddr to primaryAddress.
                    database.execSQL(
                        "INSERT INTO PolicyData (mcc, mnc, currentTime, version, primaryAddress, activation, activationVersion, nextPolicyUpdate, supportedRat, watchdog, serverRedirect) " +
                                "SELECT ttpMcc, ttpMnc, ttpTime, ttpVer, ttpPSAddr, ttpAct, ttpActVer, ttpNxPolUp, ttpSupRat, ttpWdog, ttpServerRedirect FROM TtPolData "
                    )
                    // The source table is dropped only after its rows have been copied.
                    database.execSQL("DROP TABLE TtPolData")
                } catch (e: Exception) {
                    // The fallback drops TtPolData without copying and makes sure PolicyData
                    // exists; IF NOT EXISTS leaves an existing PolicyData in place with any rows
                    // it already holds.
                    Log.e(PolicyDbHolder.logTag, "migrate policy from 1 to 2 failed: $e")
                    database.execSQL("DROP TABLE IF EXISTS TtPolData")
                    database.execSQL(
                        "CREATE TABLE IF NOT EXISTS PolicyData " +
                                "(`defaultKey` INTEGER NOT NULL, " +
                                "`mcc` INTEGER NOT NULL, " +
                                "`mnc` INTEGER NOT NULL, " +
                                "`currentTime` INTEGER NOT NULL, " +
                                "`version` INTEGER NOT NULL, " +
                                "`primaryAddress` TEXT NOT NULL, " +
                                "`activation` INTEGER NOT NULL, " +
                                "`activationVersion` INTEGER NOT NULL, " +
                                "`nextPolicyUpdate` INTEGER NOT NULL, " +
                                "`supportedRat` INTEGER NOT NULL, " +
                                "`watchdog` INTEGER NOT NULL, " +
                                "`serverRedirect` INTEGER NOT NULL, " +
                                "PRIMARY KEY(`defaultKey`))"
                    )
                }
            }
        }
    }
}
