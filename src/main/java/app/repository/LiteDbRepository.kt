/*
 * Answers a lite-database request from a local PLMN cache, filling the cache from the server first
 * where entries are missing or expired. download decides which PLMNs to send, requestServer stores
 * the reply and the policy and trims the cache, and download then reads every requested PLMN back
 * from the DAO. The callback receives what the cache holds after that, so a failed or skipped
 * download only leaves fewer PLMNs in the answer.
 */
package app.repository

import app.ipc.EventLogger
import app.renralix.patch.PlmnAreaDao
import app.renralix.size.PolicyLocalDatabase
import com.samsung.android.samsungpositioning.data.database.room.LiteDatabase
import com.samsung.android.samsungpositioning.data.mapper.PolicyDataToDomain
import com.samsung.android.samsungpositioning.data.mapper.litedb.LiteDbReqDomainToData
import com.samsung.android.samsungpositioning.data.mapper.litedb.PlmnDbLocalToDomain
import com.samsung.android.samsungpositioning.data.mapper.litedb.PlmnDbRemoteToLocal
import com.samsung.android.samsungpositioning.data.model.RepositorySaEventIdType
import com.samsung.android.samsungpositioning.data.model.litedbreq.LiteDbReqData
import com.samsung.android.samsungpositioning.data.model.litedbresp.local.PlmnDbLocal
import com.samsung.android.samsungpositioning.domain.model.litedb.LiteDbReqDomain
import com.samsung.android.samsungpositioning.domain.model.litedb.LiteDbRespDomain
import logging.Logger
import net.ConnectivityUtility
import service.DownloadService
import service.ServiceGenerator
import usecase.DbRepository
import java.io.IOException

/**
 * Lite DB: PLMNs not in the cache, or past their expiryDate, are asked of the server (with the
 * cached dbVersion, so an unchanged PLMN only gets a new expiryDate); the answer is saved, trimmed
 * when the cache passes MAX_CACHE_SIZE, and the requested areas are read back from the cache.
 */
class LiteDbRepository(
    private val liteDatabase: LiteDatabase,
    private val policyLocalDatabase: PolicyLocalDatabase,
    private val connectivityUtility: ConnectivityUtility,
    private val serviceGenerator: ServiceGenerator,
    private val liteDbReqDomainToData: LiteDbReqDomainToData,
    private val plmnDbLocalToDomain: PlmnDbLocalToDomain,
    private val policyDataToDomain: PolicyDataToDomain,
    private val androidLogger: Logger,
    private val fileLogger: Logger,
    private val eventLogger: EventLogger
) : DbRepository<LiteDbReqDomain, LiteDbRespDomain> {

    /**
     * Tags the Android logger with this class before anything is logged.
     */
    init {
        androidLogger.setTag(LiteDbRepository::class)
    }

    /**
     * Runs synchronously on the caller's thread and calls onResult once, after any server round
     * trip.
     */
    override fun download(request: LiteDbReqDomain, onResult: (LiteDbRespDomain) -> Unit) {
        val dao = liteDatabase.liteDao()
        val reqData = liteDbReqDomainToData.mapToData(request)
        // Seconds since the epoch, the unit this comparison assumes for expiryDate; for example
        // expiryDate 1000 with now 1001 counts as expired.
        val now = System.currentTimeMillis() / 1000
        val toServer = reqData.plmnDb.filter { plmnReq ->
            val cached = dao.findPlmnDb(plmnReq.plmn)?.plmnDb
            // Side effect inside the filter: each cached PLMN's request carries its cached
            // dbVersion, whether or not it ends up sent.
            if (cached != null) plmnReq.dbVersion = cached.dbVersion
            cached == null || cached.expiryDate < now
        }
        eventLogger.logEvent(mapOf("plmns" to reqData.plmnDb.size, "toServer" to toServer.size),
            RepositorySaEventIdType.LITE_REQUEST.id)

        if (toServer.isNotEmpty()) {
            if (connectivityUtility.isNetworkAvailable()) {
                // Only the missing or expired PLMNs are sent, in a copy of the request.
                requestServer(dao, reqData.copy(plmnDb = toServer))
            } else {
                androidLogger.info("no network")
            }
        }

        // Reads back every requested PLMN, not only those sent; any still absent from the cache
        // are dropped by mapNotNull.
        val plmns: List<PlmnDbLocal> = reqData.plmnDb.mapNotNull { plmnReq ->
            dao.loadPlmnWithAreas(plmnReq.plmn, plmnReq.areaList)
        }
        val plmnResp = plmnDbLocalToDomain.mapToDomain(plmns)
        // The count is the number of PLMNs found, which can be below the number requested; the
        // policy is the stored one and may be null.
        onResult(LiteDbRespDomain(request.cpVer, plmnResp.size, plmnResp,
            policyDataToDomain.mapToDomain(policyLocalDatabase.getPolicy())))
    }

    private fun requestServer(dao: PlmnAreaDao, sendData: LiteDbReqData) {
        fileLogger.info("102 LiteDb - request to server")
        // Only IOException is caught; a null body also ends the download with nothing stored.
        val remote = try {
            serviceGenerator.createService(DownloadService::class.java).getLiteDb(sendData).execute().body()
        } catch (e: IOException) {
            androidLogger.warn("download failed: ${e.message}")
            null
        } ?: return
        // The policy is saved even when the reply carries no PLMN data.
        remote.ttPol?.let { policyLocalDatabase.savePolicy(it) }
        val value = remote.value ?: return
        PlmnAreaDao.saveLocalPlmns(dao, PlmnDbRemoteToLocal().mapToLocal(value.plmnDB))
        // The size is checked and trimmed once after saving, not in a loop.
        if (dao.estimateSize() > MAX_CACHE_SIZE) {
            PlmnAreaDao.trimOldPlmns(dao)
        }
        eventLogger.logEvent(mapOf("plmns" to value.plmnDB.size), RepositorySaEventIdType.DOWNLOAD.id)
    }

    /**
     * MAX_CACHE_SIZE is 1024 * 1024 = 1,048,576.
     */
    companion object {
        /** Estimated bytes (PlmnAreaDao.estimateSize) above which the oldest PLMNs are dropped. */
        const val MAX_CACHE_SIZE = 1024 * 1024L
    }
}
