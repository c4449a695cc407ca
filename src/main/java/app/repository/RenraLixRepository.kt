/*
 * Answers cell-database patch requests from a local cache, the server or both, and queues
 * Wi-Fi-only requests that cannot be sent yet. download first splits the request into cached
 * patches and the rest, decides whether the server is needed and allowed, then merges cached and
 * downloaded patches into one response. requestServer stores the policy and the updated patches,
 * then drops batches of the oldest patches until the computed size fits. A Wi-Fi job call skips
 * all of that and replays the queued requests through requestServer, removing each one the server
 * answers.
 */
package app.repository

import android.content.Context
import app.ipc.EventLogger
import app.ipc.LocationWorkScheduler
import app.renralix.size.DatabaseSizeCalculator
import app.renralix.size.PolicyLocalDatabase
import com.samsung.android.samsungpositioning.data.mapper.renralix.PatchInfoMapper
import com.samsung.android.samsungpositioning.data.mapper.renralix.RenraLixReqDomainToData
import com.samsung.android.samsungpositioning.data.mapper.renralix.RenraLixRespDataToDomain
import com.samsung.android.samsungpositioning.data.model.RepositorySaEventIdType
import com.samsung.android.samsungpositioning.data.model.celldbreq.RenraLixReqData
import com.samsung.android.samsungpositioning.data.model.celldbresp.local.PatchInfo
import com.samsung.android.samsungpositioning.domain.model.renralix.PatchInfoDomain
import com.samsung.android.samsungpositioning.domain.model.renralix.RenraLixReqDomain
import com.samsung.android.samsungpositioning.domain.model.renralix.RenraLixRequestType
import com.samsung.android.samsungpositioning.domain.model.renralix.RenraLixRespDomain
import com.samsung.android.samsungpositioning.domain.model.renralix.RenraLixRespType
import com.samsung.android.samsungpositioning.domain.model.renralix.RequestNetworkType
import logging.Logger
import net.ConnectivityUtility
import service.DownloadService
import service.ServiceGenerator
import usecase.DbRepository
import java.io.IOException

/**
 * Cell DB ("RenraLix"): patches in the cache answer without the network; the rest are asked of the
 * server when the request's network type allows, stored (size kept under MAX_CACHE_SIZE) and
 * answered with the cached ones. A WIFI_ONLY request without an unmetered network is kept for the
 * Wi-Fi job, which sends the kept requests and only fills the cache.
 */
class RenraLixRepository(
    private val context: Context,
    private val databaseSizeCalculator: DatabaseSizeCalculator,
    private val policyLocalDatabase: PolicyLocalDatabase,
    private val connectivityUtility: ConnectivityUtility,
    private val serviceGenerator: ServiceGenerator,
    private val renraLixReqDomainToData: RenraLixReqDomainToData,
    private val renraLixRespDataToDomain: RenraLixRespDataToDomain,
    private val patchInfoMapper: PatchInfoMapper,
    private val androidLogger: Logger,
    private val fileLogger: Logger,
    private val eventLogger: EventLogger
) : DbRepository<RenraLixReqDomain, RenraLixRespDomain> {

    /**
     * Tags the Android logger with this class before anything is logged.
     */
    init {
        androidLogger.setTag(RenraLixRepository::class)
    }

    /**
     * Synchronous; depending on the path it calls onResult once or not at all.
     */
    override fun download(request: RenraLixReqDomain, onResult: (RenraLixRespDomain) -> Unit) {
        // A Wi-Fi job only drains the queue, and onResult is not called on this path.
        if (request.isWifiJob) {
            sendPendingRequests()
            return
        }
        val reqData = renraLixReqDomainToData.mapToData(request)
        // A mutable copy handed to the DAO; what it still holds afterward decides below whether
        // the server is needed.
        val patches = reqData.patchList.toMutableList()
        val cached: List<PatchInfo> = when (request.request) {
            // GCI and policy requests never read the cache and always go to the server.
            RenraLixRequestType.GCI_REQUEST, RenraLixRequestType.POLICY_REQUEST -> emptyList()
            else -> databaseSizeCalculator.database.cellDao().getPatchesForRequest(request.request, patches)
        }
        val cachedDomain = patchInfoMapper.mapLocalToDomain(cached)
        // With 5 requested patches, 3 cached and 2 still in the list after the DAO call, this logs
        // "cached 3, left 2 of 5".
        androidLogger.debug("cached ${cached.size}, left ${patches.size} of ${reqData.patchList.size}")

        val needsServer = patches.isNotEmpty() || request.request == RenraLixRequestType.GCI_REQUEST ||
            request.request == RenraLixRequestType.POLICY_REQUEST
        // Everything came from the cache, so the answer is local and the network is not touched.
        if (!needsServer) {
            eventLogger.logEvent(mapOf("patches" to cached.size), RepositorySaEventIdType.ALL_DATA.id)
            onResult(localResponse(request, cachedDomain))
            return
        }
        // GCI and policy requests always log NO_DATA here, since they skip the cache and cached
        // stays empty.
        eventLogger.logEvent(mapOf("patches" to cached.size),
            (if (cached.isEmpty()) RepositorySaEventIdType.NO_DATA else RepositorySaEventIdType.PARTIAL_DATA).id)

        // A stale cached patch leaves nothing answered: the whole request goes, with its bumped version.
        val sendData = reqData.copy(patchList = if (cached.isEmpty()) reqData.patchList else patches)
        // The when covers every RequestNetworkType, so a new network type must be handled here.
        val allowed = when (request.mode) {
            RequestNetworkType.LOCAL_ONLY -> false
            // WIFI_ONLY needs an unmetered network, not merely a connection.
            RequestNetworkType.WIFI_ONLY -> connectivityUtility.isUnmetered()
            RequestNetworkType.WIFI_CELLULAR -> connectivityUtility.isNetworkAvailable()
        }
        if (!allowed) {
            if (request.mode == RequestNetworkType.WIFI_ONLY) {
                // Queues the request, with its patch list as chosen above, in the local database
                // and asks the scheduler for the Wi-Fi job that will send it later.
                databaseSizeCalculator.database.cellDao().insertRenraLixReq(databaseSizeCalculator.mapper.mapToLocal(sendData))
                LocationWorkScheduler.dispatchAction(context, REG_WIFI_JOB)
            }
            // With nothing cached, no callback is made at all on this path.
            if (cachedDomain.isNotEmpty()) onResult(localResponse(request, cachedDomain))
            return
        }

        val response = requestServer(sendData)
        // A failed download falls back the same way as a refused network: cached patches only, or
        // no callback.
        if (response == null) {
            if (cachedDomain.isNotEmpty()) onResult(localResponse(request, cachedDomain))
            return
        }
        // Cached patches come first, then the server's; for example 3 cached plus 2 downloaded
        // gives numPatch 5.
        val all = cachedDomain + response.patchInfoList
        onResult(response.copy(patchInfoList = all).apply {
            // These fields are taken from the request, not from the server reply.
            utcApKey = sendData.utcKey
            rat = request.rat
            this.request = request.request
            numPatch = all.size
        })
    }

    /**
     * uP comes from the first patch, or 0 for an empty list; rat, sN and the request type come
     * from the request.
     */
    private fun localResponse(request: RenraLixReqDomain, patches: List<PatchInfoDomain>) =
        RenraLixRespDomain(RenraLixRespType.FROM_LOCAL, rat = request.rat, sN = request.sN, uP = patches.firstOrNull()?.uP ?: 0,
            numPatch = patches.size, request = request.request, patchInfoList = patches)

    /**
     * Asks the server, stores the policy and the updated patches; null when the server cannot be
     * reached or answers an error.
     */
    private fun requestServer(sendData: RenraLixReqData): RenraLixRespDomain? {
        fileLogger.info("102 RenraLix - request to server")
        val remote = try {
            serviceGenerator.createService(DownloadService::class.java).getRenraLix(sendData).execute().body()
        } catch (e: IOException) {
            androidLogger.warn("download failed: ${e.message}")
            null
        } ?: return null
        remote.ttPol?.let { policyLocalDatabase.savePolicy(it) }
        val value = remote.value
        if (value != null) {
            val dao = databaseSizeCalculator.database.cellDao()
            // Only patches flagged updated are stored, each tagged with the request's utcKey.
            dao.insertPatchInfos(patchInfoMapper.mapToLocal(value.patches.filter { it.updated }, sendData.utcKey))
            // The size is recomputed after each batch of TRIM_COUNT deletions, so a cache well
            // above 5 MiB can take several passes before it is at or below the limit.
            while (databaseSizeCalculator.computeDatabaseSize(dao) > MAX_CACHE_SIZE) {
                dao.deleteOldestPatches(TRIM_COUNT)
            }
        }
        // Counts 0 patches when the reply carries no value.
        eventLogger.logEvent(mapOf("patches" to (value?.patches?.size ?: 0)), RepositorySaEventIdType.DOWNLOAD.id)
        // Any non-null body is mapped, even without patch data, so this is non-null whenever the
        // server replied.
        return renraLixRespDataToDomain.mapToDomain(remote, sendData.utcKey, RenraLixRespType.FROM_SERVER)
    }

    private fun sendPendingRequests() {
        // Without an unmetered network the queue is left as it is for a later job.
        if (!connectivityUtility.isUnmetered()) {
            androidLogger.info("no unmetered network")
            return
        }
        val dao = databaseSizeCalculator.database.cellDao()
        dao.loadRenraLixReqs().forEach { pending ->
            if (requestServer(databaseSizeCalculator.mapper.mapToData(pending)) != null) {
                // Only answered requests are removed; failed ones stay queued for the next Wi-Fi
                // job.
                dao.deleteRenraLixReq(pending.renraLixReq.defaultKey)
            }
        }
    }

    /**
     * MAX_CACHE_SIZE is 5 * 1024 * 1024 = 5,242,880.
     */
    companion object {
        /**
         * The action passed to LocationWorkScheduler.dispatchAction when a Wi-Fi-only request is
         * queued.
         */
        const val REG_WIFI_JOB = "com.samsung.android.intent.action.REG_WIFI_JOB"

        /** Accounted bytes (DatabaseSizeCalculator) above which the oldest patches are dropped. */
        const val MAX_CACHE_SIZE = 5 * 1024 * 1024

        /** Patches dropped at a time (lowest uP first) while the cache is above MAX_CACHE_SIZE. */
        const val TRIM_COUNT = 100
    }
}
