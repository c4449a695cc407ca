/*
 * RenraLixReqLocal pairs one RenraLixReq row with its list of patch requests, while the data form
 * keeps the same values in one flat object. Request type, mode and rat are stored as ids and a
 * name and are turned back into their types when read. The patch list is converted through
 * PatchDataMapper in both directions.
 */
package com.samsung.android.samsungpositioning.data.mapper.renralix

import com.samsung.android.samsungpositioning.data.model.celldbreq.RenraLixReqData
import com.samsung.android.samsungpositioning.data.model.celldbreq.local.RenraLixReq
import com.samsung.android.samsungpositioning.data.model.celldbreq.local.RenraLixReqLocal
import com.samsung.android.samsungpositioning.domain.model.renralix.RenraLixRequestType
import com.samsung.android.samsungpositioning.domain.model.renralix.RatType
import com.samsung.android.samsungpositioning.domain.model.renralix.RequestNetworkType

/**
 * Converts a request between its stored form (RenraLixReqLocal) and the data model, in both
 * directions.
 */
class RenraLixReqDataMapper {

    /**
     * Reads every scalar from the nested renraLixReq, passing the request and mode ids through
     * their id lookups and rat through RatType.fromName. The patch list is copied into a new
     * mutable list, so the result does not share that list with the local object.
     */
    fun mapToData(renraLixReqLocal: RenraLixReqLocal): RenraLixReqData = RenraLixReqData(
        sN = renraLixReqLocal.renraLixReq.sN,
        model = renraLixReqLocal.renraLixReq.model,
        apkVer = renraLixReqLocal.renraLixReq.apkVer,
        reqType = renraLixReqLocal.renraLixReq.reqType,
        dbType = renraLixReqLocal.renraLixReq.dbType,
        patchClass = renraLixReqLocal.renraLixReq.patchClass,
        mcc = renraLixReqLocal.renraLixReq.mcc,
        mnc = renraLixReqLocal.renraLixReq.mnc,
        apVer = renraLixReqLocal.renraLixReq.apVer,
        cpVer = renraLixReqLocal.renraLixReq.cpVer,
        policyVer = renraLixReqLocal.renraLixReq.policyVer,
        tac = renraLixReqLocal.renraLixReq.tac,
        encKey = renraLixReqLocal.renraLixReq.encKey,
        patchList = PatchDataMapper().mapToData(renraLixReqLocal.patchReqList).toMutableList(),
        fcn = renraLixReqLocal.renraLixReq.fcn,
        gci = renraLixReqLocal.renraLixReq.gci,
        pci = renraLixReqLocal.renraLixReq.pci,
        utcKey = renraLixReqLocal.renraLixReq.utcKey,
        request = RenraLixRequestType.idToRenraLixRequestType(renraLixReqLocal.renraLixReq.request),
        rat = RatType.fromName(renraLixReqLocal.renraLixReq.rat),
        mode = RequestNetworkType.idToRequestNetworkType(renraLixReqLocal.renraLixReq.mode),
        date = renraLixReqLocal.renraLixReq.date,
        isWifiJob = renraLixReqLocal.renraLixReq.isWifiJob,
        ipcVer = renraLixReqLocal.renraLixReq.ipcVer
    )

    /**
     * Enum-like fields are reduced to request.id, mode.id and rat.ratName. Patches pass through
     * PatchDataMapper.mapToLocal, so a local to data to local round trip returns patches carrying
     * the fixed request key set there rather than the stored one.
     */
    fun mapToLocal(renraLixReqData: RenraLixReqData): RenraLixReqLocal = RenraLixReqLocal(
        renraLixReq = RenraLixReq(
            sN = renraLixReqData.sN,
            model = renraLixReqData.model,
            apkVer = renraLixReqData.apkVer,
            reqType = renraLixReqData.reqType,
            dbType = renraLixReqData.dbType,
            patchClass = renraLixReqData.patchClass,
            mcc = renraLixReqData.mcc,
            mnc = renraLixReqData.mnc,
            apVer = renraLixReqData.apVer,
            cpVer = renraLixReqData.cpVer,
            policyVer = renraLixReqData.policyVer,
            tac = renraLixReqData.tac,
            encKey = renraLixReqData.encKey,
            utcKey = renraLixReqData.utcKey,
            gci = renraLixReqData.gci,
            pci = renraLixReqData.pci,
            fcn = renraLixReqData.fcn,
            request = renraLixReqData.request.id,
            rat = renraLixReqData.rat.ratName,
            mode = renraLixReqData.mode.id,
            date = renraLixReqData.date,
            isWifiJob = renraLixReqData.isWifiJob,
            ipcVer = renraLixReqData.ipcVer
        ),
        patchReqList = PatchDataMapper().mapToLocal(renraLixReqData.patchList).toMutableList()
    )

}
