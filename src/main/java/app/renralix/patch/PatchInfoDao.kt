/*
 * Reads and writes the patch cache and the queue of pending requests through a Room database,
 * mixing prepared statements with hand-built SQL and manual cursor mapping. getPatchesForRequest
 * picks a patchKey prefix length and a row-count threshold for each request size and passes them
 * to collectPatchInfos. collectPatchInfos looks up cached patches for each PatchData, returns the
 * usable ones, and either bumps versions or removes entries in the caller's list.
 * insertRenraLixReq stores a request together with its PatchReq rows, and loadRenraLixReqs reads
 * them back, using fillPatchReqs to attach the PatchReq rows in batches keyed by reqKey. Other
 * members store patches, update versions, and delete requests or the patches with the lowest uP.
 */
package app.renralix.patch

import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.appendPlaceholders
import app.work.data.LazyFactory
import com.samsung.android.samsungpositioning.data.model.celldbreq.PatchData
import com.samsung.android.samsungpositioning.data.model.celldbreq.local.PatchReq
import com.samsung.android.samsungpositioning.data.model.celldbreq.local.RenraLixReq
import com.samsung.android.samsungpositioning.data.model.celldbreq.local.RenraLixReqLocal
import com.samsung.android.samsungpositioning.data.model.celldbresp.local.PatchInfo
import com.samsung.android.samsungpositioning.domain.model.renralix.RenraLixRequestType
import java.util.concurrent.Callable
import util.Clock

class PatchInfoDao(
    val database: RoomDatabase
) {
    val __insertionAdapterOfPatchInfo = EntityAdapter(database, 7)

    /**
     * Shared by every updatePatchVersion call, which acquires it before each execution and
     * releases it afterwards.
     */
    val __preparedStmtOfUpdateVersion = PatchStatement(database, 22)

    /**
     * Fills each list in the map with the PatchReq rows whose reqKey equals that list's key,
     * changing the lists in place and returning nothing. Keys with no rows keep their list
     * unchanged, and an empty map returns at once without querying.
     */
    fun fillPatchReqs(map: HashMap<Long?, ArrayList<PatchReq>?>) {
        val set = map.keys
        if (set.isEmpty()) {
            return
        }
        // Split into batches of at most 999 keys
        if (map.size > 999) {
            // SQLite's default limit is 999 bound parameters per statement, so larger maps are cut
            // into chunks; with 2500 keys the recursion runs on 999, then 999, then 502 keys.
            val tmpMap = HashMap<Long?, ArrayList<PatchReq>?>(999)
            val keyIterator = set.iterator()
            var index = 0
            while (keyIterator.hasNext()) {
                val key = keyIterator.next()
                // The chunk holds the caller's own list objects, so rows added during the
                // recursive call land in the original map.
                tmpMap[key] = map[key]
                index++
                if (index == 999) {
                    fillPatchReqs(tmpMap)
                    // Clearing only drops the chunk's references once its lists are filled; the
                    // lists themselves stay in map.
                    tmpMap.clear()
                    index = 0
                }
            }
            // Sends the final partial chunk, if there is one.
            if (index > 0) {
                fillPatchReqs(tmpMap)
            }
            return
        }
        val stringBuilder = StringBuilder()
        stringBuilder.append("SELECT `defaultKey`,`reqKey`,`patchVersion`,`encryptedLatIndex`,`latIndex`,`encryptedLonIndex`,`lonIndex`,`patchFcn`,`patchKey` FROM `PatchReq` WHERE `reqKey` IN (")
        val size = set.size
        // Adds one placeholder per key; the keys are bound below in iteration order, starting at
        // index 1.
        appendPlaceholders(stringBuilder, size)
        stringBuilder.append(")")
        val acquire = RoomSQLiteQuery.acquire(stringBuilder.toString(), size)
        var index = 1
        val bindIterator = set.iterator()
        while (bindIterator.hasNext()) {
            val longValue = bindIterator.next()
            // A null key is bound as NULL, and since NULL never equals a row value under IN, it
            // matches nothing.
            if (longValue == null) acquire.bindNull(index) else acquire.bindLong(index, longValue!!.toLong())
            ++index
        }
        val call = androidx.room.util.query(database, acquire, false, null)
        try {
            // Without a reqKey column the rows cannot be routed to lists, so the method returns
            // early; the finally block still closes the cursor.
            val indexOf = LazyFactory.getColumnIndex(call, "reqKey")
            if (indexOf == -1) {
                return
            }
            val defaultKey = LazyFactory.getColumnIndexOrThrow(call, "defaultKey")
            val reqKey = LazyFactory.getColumnIndexOrThrow(call, "reqKey")
            val patchVersion = LazyFactory.getColumnIndexOrThrow(call, "patchVersion")
            val encryptedLatIndex = LazyFactory.getColumnIndexOrThrow(call, "encryptedLatIndex")
            val latIndex = LazyFactory.getColumnIndexOrThrow(call, "latIndex")
            val encryptedLonIndex = LazyFactory.getColumnIndexOrThrow(call, "encryptedLonIndex")
            val lonIndex = LazyFactory.getColumnIndexOrThrow(call, "lonIndex")
            val patchFcn = LazyFactory.getColumnIndexOrThrow(call, "patchFcn")
            val patchKey = LazyFactory.getColumnIndexOrThrow(call, "patchKey")
            while (call.moveToNext()) {
                // The row's reqKey picks the target list, and a key mapped to null receives no
                // rows.
                val list = map[call.getLong(indexOf)]
                if (list != null) {
                    list.add(PatchReq(call.getInt(defaultKey), call.getLong(reqKey), call.getLong(patchVersion), call.getInt(encryptedLatIndex), call.getInt(latIndex), call.getInt(encryptedLonIndex), call.getInt(lonIndex), call.getInt(patchFcn), call.getString(patchKey)))
                }
            }
            return
        } finally {
            call.close()
        }
    }

    /**
     * Binds value and uVersion as the statement's first and second parameters and runs it in its
     * own transaction; the statement goes back to the shared holder in finally, even when the
     * update throws.
     */
    fun updatePatchVersion(value: Int, uVersion: Int) {
        database.assertNotMainThread()
        val statement = __preparedStmtOfUpdateVersion.acquire()
        statement.bindLong(1, value.toLong())
        statement.bindLong(2, uVersion.toLong())
        database.beginTransaction()
        try {
            statement.executeUpdateDelete()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
            __preparedStmtOfUpdateVersion.release(statement)
        }
    }

    /**
     * A shorter prefix matches at least as many rows, and the larger sizes pair a shorter prefix
     * with a higher threshold. Any type other than the three listed throws
     * IllegalArgumentException.
     */
    fun getPatchesForRequest(type: RenraLixRequestType, list: MutableList<PatchData>): List<PatchInfo> {
        return when (type) {
            RenraLixRequestType.SMALL_REQUEST -> collectPatchInfos(type, list, 0, 22)
            RenraLixRequestType.MIDDLE_REQUEST -> collectPatchInfos(type, list, 8, 20)
            RenraLixRequestType.LARGE_REQUEST -> collectPatchInfos(type, list, 80, 18)
            else -> throw IllegalArgumentException("RenraLixRequestType $type not supported")
        }
    }

    /**
     * Walks patches with a list iterator so entries can be removed while iterating. patches is
     * changed in place, both by these removals and by patchVersion increments on its elements. The
     * returned list holds every PatchInfo from the groups that passed the threshold, in the order
     * the groups were looked up.
     */
    fun collectPatchInfos(reqType: RenraLixRequestType, patches: MutableList<PatchData>, threshold: Int, cutLen: Int): List<PatchInfo> {
        val patchList = ArrayList<PatchInfo>()
        val patchIterator = patches.listIterator()
        while (patchIterator.hasNext()) {
            val patchData = patchIterator.next()
            var patchData1: PatchData? = null

            // Middle and large requests consume patches in pairs
            patchData1 = if (reqType == RenraLixRequestType.MIDDLE_REQUEST || reqType == RenraLixRequestType.LARGE_REQUEST) {
                // Takes the partner without checking hasNext, so middle and large lists need an
                // even length, or next throws NoSuchElementException.
                patchIterator.next()
            } else {
                null
            }

            // Only the first entry's patchKey prefix is searched, and the partner adds nothing to
            // the query. A patchKey shorter than cutLen makes substring throw.
            val currentPatchKey = patchData.patchKey.substring(0, cutLen)

            // LIKE with a trailing % finds every row whose patchKey starts with the prefix, and
            // ORDER BY uP ASC puts the lowest uP first, which the check below reads.
            val getPatchesForPatchKey = RoomSQLiteQuery.acquire("SELECT * FROM PatchInfo WHERE patchKey LIKE (? || '%') ORDER BY uP ASC", 1)
            getPatchesForPatchKey.bindString(1, currentPatchKey)

            database.assertNotMainThread()

            // The read runs inside a transaction that is marked successful only after all rows are
            // mapped; endTransaction runs in every case.
            database.beginTransaction()
            val dbPatches = try {
                val queryResult = androidx.room.util.query(database, getPatchesForPatchKey, false, null)

                try {
                    val indexPatchKey = LazyFactory.getColumnIndexOrThrow(queryResult, "patchKey")
                    val indexPatchClass = LazyFactory.getColumnIndexOrThrow(queryResult, "patchClass")
                    val indexFcn = LazyFactory.getColumnIndexOrThrow(queryResult, "fcn")
                    val indexChannel = LazyFactory.getColumnIndexOrThrow(queryResult, "channel")
                    val indexUPriority = LazyFactory.getColumnIndexOrThrow(queryResult, "uP")
                    val indexPatchVersion = LazyFactory.getColumnIndexOrThrow(queryResult, "patchVersion")
                    val indexPatchLatIndex = LazyFactory.getColumnIndexOrThrow(queryResult, "patchLatIndex")
                    val indexPatchLonIndex = LazyFactory.getColumnIndexOrThrow(queryResult, "patchLonIndex")
                    val indexPatchLength = LazyFactory.getColumnIndexOrThrow(queryResult, "patchLength")
                    val indexUpdated = LazyFactory.getColumnIndexOrThrow(queryResult, "updated")
                    val indexRat = LazyFactory.getColumnIndexOrThrow(queryResult, "rat")
                    val indexCellsByte = LazyFactory.getColumnIndexOrThrow(queryResult, "cellsByte")
                    val indexCellsSize = LazyFactory.getColumnIndexOrThrow(queryResult, "cellsSize")

                    // Sized from the cursor's row count so the list does not grow while it fills.
                    val patchInfos = ArrayList<PatchInfo>(queryResult.count).apply {
                        while (queryResult.moveToNext()) {
                            val dbPatchKey = queryResult.getString(indexPatchKey)
                            val dbPatchClass = queryResult.getInt(indexPatchClass)
                            val dbFcn = queryResult.getInt(indexFcn)
                            // channel and rat are nullable columns, so isNull is checked first,
                            // because getInt cannot return null.
                            val dbChannel = if (queryResult.isNull(indexChannel)) null else queryResult.getInt(indexChannel)
                            val dbUPriority = queryResult.getInt(indexUPriority)
                            val dbPatchVersion = queryResult.getInt(indexPatchVersion)
                            val dbPatchLatIndex = queryResult.getInt(indexPatchLatIndex)
                            val dbPatchLonIndex = queryResult.getInt(indexPatchLonIndex)
                            val dbPatchLength = queryResult.getInt(indexPatchLength)
                            // Stored as an integer; any nonzero value reads as true.
                            val dbUpdated = queryResult.getInt(indexUpdated) != 0
                            val dbRat = if (queryResult.isNull(indexRat)) null else queryResult.getInt(indexRat)
                            val dbCellsByte = queryResult.getBlob(indexCellsByte)
                            val dbCellsSize = queryResult.getInt(indexCellsSize)
                            val dbPatchInfo = PatchInfo(dbPatchKey, dbPatchClass, dbFcn, dbChannel, dbUPriority,
                                dbPatchVersion, dbPatchLatIndex, dbPatchLonIndex, dbPatchLength, dbUpdated, dbRat, dbCellsByte, dbCellsSize)
                            add(dbPatchInfo)
                        }
                    }
                    database.setTransactionSuccessful()
                    patchInfos
                } finally {
                    queryResult.close()
                    // Returns the query object to Room's pool after the cursor is closed.
                    getPatchesForPatchKey.release()
                }
            } finally {
                database.endTransaction()
            }

            // A group counts only when it has more rows than threshold, so for SMALL, with
            // threshold 0, any match counts. For MIDDLE, 8 rows do nothing and 9 rows enter the
            // branch.
            if (dbPatches.size > threshold) {
                // Checks whether the lowest uP in the group, taken from the first row, lies before
                // Clock.now().
                if (dbPatches[0].uP < Clock.now()) {
                    if (reqType == RenraLixRequestType.SMALL_REQUEST) {
                        // For SMALL, this bumps the entry's version and ends the whole call with
                        // an empty list, whatever patchList already holds from earlier entries.
                        patchData.patchVersion = patchData.patchVersion + 1
                        return emptyList()
                    } else {
                        // Middle and large keep the rows and bump both partners' versions, leaving
                        // both entries in patches.
                        patchList.addAll(dbPatches)
                        patchData.patchVersion = patchData.patchVersion + 1
                        if (patchData1 != null) {
                            patchData1.patchVersion = patchData1.patchVersion + 1
                        }
                    }
                } else {
                    // Here the group's rows are used, and the entries they served are removed from
                    // patches.
                    patchList.addAll(dbPatches)
                    if (reqType == RenraLixRequestType.SMALL_REQUEST) {
                        patchIterator.remove()
                    } else {
                        // After two next() calls the iterator's last element is the partner:
                        // remove drops it, previous() steps back to the first entry, and the
                        // second remove drops that entry. For [A, B, C, D] at A/B, the list
                        // becomes [C, D] and iteration resumes at C.
                        patchIterator.remove()
                        patchIterator.previous()
                        patchIterator.remove()
                    }
                }
            }
        }
        return patchList
    }

    /**
     * Stores the downloaded patches in one transaction, replacing those with the same patchKey.
     */
    fun insertPatchInfos(patchInfos: List<PatchInfo>) {
        // If any insert throws, runInTransaction rolls back the whole batch.
        database.runInTransaction { __insertionAdapterOfPatchInfo.insert(patchInfos) }
    }

    /**
     * Stores a pending request with its patch requests, whose reqKey becomes the request's new row
     * id; returns that id.
     */
    fun insertRenraLixReq(request: RenraLixReqLocal): Long = database.runInTransaction(Callable {
        val req = request.renraLixReq
        // A defaultKey of 0 is bound through nullif, so it is stored as NULL.
        val reqKey = database.insertRow(
            "INSERT OR ABORT INTO `RenraLixReq` (`defaultKey`,`sN`,`model`,`apkVer`,`reqType`,`dbType`,`patchClass`,`mcc`,`mnc`,`apVer`,`cpVer`,`policyVer`,`tac`,`gci`,`pci`,`fcn`,`encKey`,`utcKey`,`request`,`rat`,`mode`,`date`,`isWifiJob`,`ipcVer`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
            req.defaultKey, req.sN, req.model, req.apkVer, req.reqType, req.dbType, req.patchClass, req.mcc, req.mnc, req.apVer,
            req.cpVer, req.policyVer, req.tac, req.gci, req.pci, req.fcn, req.encKey, req.utcKey, req.request, req.rat, req.mode,
            req.date, req.isWifiJob, req.ipcVer
        )
        // Each PatchReq's own reqKey is ignored, and the parent's key from the insert above is
        // bound instead. An abort on any row throws out of runInTransaction and rolls back the
        // parent row as well.
        request.patchReqList.forEach {
            database.insertRow(
                "INSERT OR ABORT INTO `PatchReq` (`defaultKey`,`reqKey`,`patchVersion`,`encryptedLatIndex`,`latIndex`,`encryptedLonIndex`,`lonIndex`,`patchFcn`,`patchKey`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)",
                it.defaultKey, reqKey, it.patchVersion, it.encryptedLatIndex, it.latIndex, it.encryptedLonIndex, it.lonIndex, it.patchFcn, it.patchKey
            )
        }
        reqKey
    })

    /**
     * The stored pending requests, oldest first, each with its patch requests.
     */
    fun loadRenraLixReqs(): List<RenraLixReqLocal> = database.runInTransaction(Callable {
        val requests = ArrayList<RenraLixReq>()
        // use closes the cursor even if mapping throws.
        database.query("SELECT * FROM RenraLixReq ORDER BY defaultKey", null).use { c ->
            fun int(name: String) = c.getInt(c.getColumnIndexOrThrow(name))
            fun long(name: String) = c.getLong(c.getColumnIndexOrThrow(name))
            fun str(name: String) = c.getString(c.getColumnIndexOrThrow(name))
            fun isNull(name: String) = c.isNull(c.getColumnIndexOrThrow(name))
            // Each helper looks up the column index by name on every call. gci, pci and fcn go
            // through isNull so that NULL reads as null, and isWifiJob is true for any nonzero
            // value.
            while (c.moveToNext()) {
                requests.add(RenraLixReq(int("defaultKey"), int("sN"), str("model"), str("apkVer"), int("reqType"), int("dbType"),
                    int("patchClass"), int("mcc"), int("mnc"), int("apVer"), int("cpVer"), int("policyVer"), int("tac"),
                    if (isNull("gci")) null else long("gci"), if (isNull("pci")) null else int("pci"),
                    if (isNull("fcn")) null else int("fcn"), long("encKey"), int("utcKey"), int("request"), str("rat"),
                    int("mode"), long("date"), int("isWifiJob") != 0, int("ipcVer")))
            }
        }
        val patchReqs = HashMap<Long?, ArrayList<PatchReq>?>()
        // Keys are boxed as Long because fillPatchReqs looks lists up by the Long it reads from
        // reqKey, and an Int key would never match. Each request gets an empty list first, so a
        // request without PatchReq rows ends up with an empty list.
        requests.forEach { patchReqs[it.defaultKey.toLong()] = ArrayList() }
        // Runs inside the same transaction as the request read above.
        fillPatchReqs(patchReqs)
        // The !! lookup finds the list that was put in the map above for this key.
        requests.map { RenraLixReqLocal(it, patchReqs[it.defaultKey.toLong()]!!) }
    })

    /**
     * Deletes a pending request by its defaultKey; its patch requests go with it (ON DELETE CASCADE).
     */
    fun deleteRenraLixReq(defaultKey: Int) {
        database.executeSql("DELETE FROM RenraLixReq WHERE defaultKey = ?", defaultKey)
    }

    /**
     * Deletes the [count] patches with the lowest uP.
     */
    fun deleteOldestPatches(count: Int) {
        // The subquery picks the count rows with the lowest uP, and rows with those patchKeys are
        // deleted; ties in uP at the cut are picked in no set order. A count of 0 deletes nothing,
        // and a negative count means no limit in SQLite, so every row is deleted.
        database.executeSql("DELETE FROM PatchInfo WHERE patchKey IN (SELECT patchKey FROM PatchInfo ORDER BY uP ASC LIMIT ?)", count)
    }
}
