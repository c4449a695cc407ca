/*
 * Acts as Room's open delegate for four databases chosen by kind. The kind picks the table names,
 * the identity hash and the CREATE statements, and the Room open helper calls back into
 * createAllTables, dropAllTables, onOpen, onPreMigrate and onValidateSchema. One schema list both
 * builds a fresh database and builds the reference that validation compares against, so a table's
 * shape is changed in one place. Only kinds 1 and 2 turn on foreign keys when the database opens,
 * before the database is passed to BaseDatabase.opened.
 */
package callback

import androidx.room.RoomOpenHelper
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import app.renralix.patch.CellDatabaseHolder
import com.samsung.android.samsungpositioning.data.database.room.BaseDatabase

/**
 * The open delegate of each database, by kind: 1 cell, 2 lite, 3 path history, 4 policy. Its
 * version is the one the database's migrations end in, and its tables are created as those
 * migrations leave them.
 */
class DbCallback(val database: BaseDatabase, val kind: Int = 3) : RoomOpenHelper.Delegate(if (kind == 3) 3 else 2) {

    /**
     * Table names in creation order (parents first).
     */
    private val tables: List<String> = when (kind) {
        // In kind 1, PatchReq comes after RenraLixReq and PatchInfo comes last, because
        // dropAllTables walks this list backwards.
        1 -> listOf("RenraLixReq", "PatchReq", "PatchInfo")
        // For kind 2, the reversed drop order is EnbInfo, AreaInfo, PlmnDb, so each table goes
        // before the table it references.
        2 -> listOf("PlmnDb", "AreaInfo", "EnbInfo")
        3 -> listOf("PathHistory")
        else -> listOf("PolicyData")
    }

    /**
     * createAllTables writes this value into row 42 of room_master_table, one hash per kind.
     */
    private val identityHash: String = when (kind) {
        1 -> "578424748bee1ea5cca9534850b00a33"
        2 -> "640ca17a7758847dcefb7464ddba840f"
        3 -> "12aaf9f952af8ac69ac7a88837a05981"
        else -> "68b895071042b3f41630dcb181d35f85"
    }

    /**
     * createAllTables and the validation reference database both run these statements in order, so
     * each index must come after the table it names.
     */
    private val schema: List<String> = when (kind) {
        // The first two statements come from CellDatabaseHolder, and the PatchReq index must
        // follow the creation of PatchReq.
        1 -> listOf(
            CellDatabaseHolder.CREATE_CELL_DB_REQ_SQL,
            CellDatabaseHolder.CREATE_PATCH_REQ_SQL,
            "CREATE INDEX IF NOT EXISTS `index_Patch_reqKey` ON `PatchReq` (`reqKey`)",
            "CREATE TABLE IF NOT EXISTS `PatchInfo` (`patchKey` TEXT NOT NULL, `patchClass` INTEGER NOT NULL, `fcn` INTEGER NOT NULL, `channel` INTEGER, `uP` INTEGER NOT NULL, `patchVersion` INTEGER NOT NULL, `patchLatIndex` INTEGER NOT NULL, `patchLonIndex` INTEGER NOT NULL, `patchLength` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `rat` INTEGER, `cellsByte` BLOB NOT NULL, `cellsSize` INTEGER NOT NULL, PRIMARY KEY(`patchKey`))"
        )
        // The cascades from AreaInfo to PlmnDb and from EnbInfo to AreaInfo only act because
        // onOpen turns foreign keys on for kind 2.
        2 -> listOf(
            "CREATE TABLE IF NOT EXISTS `PlmnDb` (`plmn` TEXT NOT NULL, `mcc` INTEGER NOT NULL, `mnc` INTEGER NOT NULL, `dbVersion` INTEGER NOT NULL, `expiryDate` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `responseType` INTEGER NOT NULL, `numAreaInfo` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`plmn`))",
            "CREATE TABLE IF NOT EXISTS `AreaInfo` (`defaultKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `plmnKey` TEXT NOT NULL, `areaCode` INTEGER NOT NULL, `areaLatIndex` INTEGER NOT NULL, `areaLonIndex` INTEGER NOT NULL, `areaClass` INTEGER NOT NULL, `numEnbInfo` INTEGER NOT NULL, FOREIGN KEY(`plmnKey`) REFERENCES `PlmnDb`(`plmn`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX IF NOT EXISTS `index_AreaInfo_plmnKey` ON `AreaInfo` (`plmnKey`)",
            "CREATE TABLE IF NOT EXISTS `EnbInfo` (`areaInfoKey` INTEGER NOT NULL, `defaultKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `enbId` INTEGER NOT NULL, `enbLatIndexDiff` INTEGER NOT NULL, `enbLonIndexDiff` INTEGER NOT NULL, FOREIGN KEY(`areaInfoKey`) REFERENCES `AreaInfo`(`defaultKey`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE INDEX IF NOT EXISTS `index_EnbInfo_areaInfoKey` ON `EnbInfo` (`areaInfoKey`)"
        )
        // Kind 3 has a single table, so tables and schema each hold one entry.
        3 -> listOf(
            "CREATE TABLE IF NOT EXISTS `PathHistory` (`timestamp` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `accuracy` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)"
        )
        else -> listOf(
            "CREATE TABLE IF NOT EXISTS `PolicyData` (`defaultKey` INTEGER NOT NULL, `mcc` INTEGER NOT NULL, `mnc` INTEGER NOT NULL, `currentTime` INTEGER NOT NULL, `version` INTEGER NOT NULL, `primaryAddress` TEXT NOT NULL, `activation` INTEGER NOT NULL, `activationVersion` INTEGER NOT NULL, `nextPolicyUpdate` INTEGER NOT NULL, `supportedRat` INTEGER NOT NULL, `watchdog` INTEGER NOT NULL, `serverRedirect` INTEGER NOT NULL, PRIMARY KEY(`defaultKey`))"
        )
    }

    /**
     * On a fresh database this runs the kind's statements and then creates Room's master table
     * holding the identity hash.
     */
    override fun createAllTables(db: SupportSQLiteDatabase) {
        schema.forEach { db.execSQL(it) }
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single row 42, even if the row is already there.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$identityHash')")
    }

    override fun dropAllTables(db: SupportSQLiteDatabase) {
        // Tables that reference others are dropped before the tables they reference, and IF EXISTS
        // lets this run on a partly built database; SQLite drops a table's indexes along with it.
        tables.asReversed().forEach { db.execSQL("DROP TABLE IF EXISTS `$it`") }
    }

    /**
     * Nothing extra happens on first creation, because all setup is in createAllTables.
     */
    override fun onCreate(db: SupportSQLiteDatabase) {
    }

    override fun onOpen(db: SupportSQLiteDatabase) {
        // The cell and lite tables rely on ON DELETE CASCADE.
        if (kind == 1 || kind == 2) {
            db.execSQL("PRAGMA foreign_keys = ON")
        }
        database.opened(db)
    }

    override fun onPreMigrate(db: SupportSQLiteDatabase) {
        // This is a Room helper that removes FTS sync triggers before a migration runs.
        dropFtsSyncTriggers(db)
    }

    /**
     * Compares each table with the same table made by this kind's schema in an empty in-memory
     * database, as Room's TableInfo reads them (columns, types, keys, foreign keys, indexes).
     */
    override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        // The configuration has no name, so this builds a new reference database on each call.
        val helper = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(database.context).callback(object : SupportSQLiteOpenHelper.Callback(1) {
                // These are the same statements createAllTables runs, so the reference holds what
                // a fresh install would hold.
                override fun onCreate(db: SupportSQLiteDatabase) = schema.forEach { db.execSQL(it) }
                // The reference is always created new, so no upgrade ever applies to it.
                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            }).build()
        )
        try {
            // Opening the database for writing triggers the onCreate above, which fills the
            // reference.
            val expected = helper.writableDatabase
            // Only the listed tables are compared, so any extra table in db goes unchecked.
            for (table in tables) {
                val wanted = TableInfo.read(expected, table)
                val found = TableInfo.read(db, table)
                // As an example, a PathHistory table without the accuracy column reads as unequal,
                // and the message names PathHistory.
                if (wanted != found) {
                    // The method returns at the first mismatch, so later tables are not compared.
                    return RoomOpenHelper.ValidationResult(false, "$table.\n Expected:\n$wanted\n Found:\n$found")
                }
            }
        } finally {
            // This runs on both the mismatch return and the normal exit, so the reference database
            // is closed every time.
            helper.close()
        }
        // This line is reached only when every listed table matched.
        return RoomOpenHelper.ValidationResult(true, null)
    }
}
