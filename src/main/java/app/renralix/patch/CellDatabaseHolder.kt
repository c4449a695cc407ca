package app.renralix.patch

import com.samsung.android.samsungpositioning.data.database.room.CellDatabase
import android.content.Context
import androidx.room.Room

object CellDatabaseHolder {
    /**
     * Volatile so an instance set by one thread is seen by readers on other threads.
     */
    @Volatile
    @JvmField
    var instance: CellDatabase? = null

    @JvmField
    val lock = Lock(27)

    @JvmField
    val logTag = "[SPOS]${CellDatabaseHolder::class.simpleName}"

    /**
     * kind 0 selects the cell branch of DatabaseMigration.
     */
    @JvmField
    val migration1To2 = DatabaseMigration(1, 2, 0)

    /**
     * Shared by the migration's normal path and its failure fallback, so both produce the same
     * RenraLixReq. gci, pci and fcn are its only nullable columns.
     */
    @JvmField
    val CREATE_CELL_DB_REQ_SQL: String =
        "CREATE TABLE IF NOT EXISTS `RenraLixReq` \n                (`defaultKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n                `sN` INTEGER NOT NULL, `model` TEXT NOT NULL, \n                `apkVer` TEXT NOT NULL, `reqType` INTEGER NOT NULL, \n                `dbType` INTEGER NOT NULL, `patchClass` INTEGER NOT NULL, \n                `mcc` INTEGER NOT NULL, `mnc` INTEGER NOT NULL, \n                `apVer` INTEGER NOT NULL, `cpVer` INTEGER NOT NULL, \n                `policyVer` INTEGER NOT NULL, `tac` INTEGER NOT NULL, \n                `gci` INTEGER, `pci` INTEGER, `fcn` INTEGER, \n                `encKey` INTEGER NOT NULL, `utcKey` INTEGER NOT NULL, \n                `request` INTEGER NOT NULL, `rat` TEXT NOT NULL, \n                `mode` INTEGER NOT NULL, `date` INTEGER NOT NULL, \n                `isWifiJob` INTEGER NOT NULL, `ipcVer` INTEGER NOT NULL)"

    /**
     * ON DELETE CASCADE removes a request's PatchReq rows together with its RenraLixReq row. This is
     * also used by both migration paths.
     */
    @JvmField
    val CREATE_PATCH_REQ_SQL: String =
        "CREATE TABLE IF NOT EXISTS `PatchReq`\n                (`defaultKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n                `reqKey` INTEGER NOT NULL, `patchVersion` INTEGER NOT NULL,\n                `encryptedLatIndex` INTEGER NOT NULL, `latIndex` INTEGER NOT NULL,\n                `encryptedLonIndex` INTEGER NOT NULL, `lonIndex` INTEGER NOT NULL,\n                `patchFcn` INTEGER NOT NULL, `patchKey` TEXT NOT NULL,\n                FOREIGN KEY(`reqKey`) REFERENCES `RenraLixReq`(`defaultKey`)\n                ON UPDATE NO ACTION ON DELETE CASCADE)"

    /**
     * The cell database of this process (file "spos_renralix_db"), built on first use.
     */
    @JvmStatic
    fun getInstance(context: Context): CellDatabase = instance ?: synchronized(lock) {
        instance ?: Room.databaseBuilder(context.applicationContext, CellDatabase::class.java, "spos_renralix_db")
            .addMigrations(migration1To2)
            .build()
            .also { instance = it }
    }
}
