/*
 * Converts patch entries between the local request form (PatchReq) and the data form (PatchData),
 * copying field by field. Each list method maps its elements through the matching single-item
 * method, keeping order and size.
 */
package com.samsung.android.samsungpositioning.data.mapper.renralix

import com.samsung.android.samsungpositioning.data.model.celldbreq.PatchData
import com.samsung.android.samsungpositioning.data.model.celldbreq.local.PatchReq

class PatchDataMapper {

    /**
     * Private single-item overload used by the list version. Fields are copied unchanged, so no
     * key or index is recomputed here.
     */
    private fun mapToData(patchCp: PatchReq) = PatchData(
        patchVersion = patchCp.patchVersion,
        encryptedLatIndex = patchCp.encryptedLatIndex,
        latIndex = patchCp.latIndex,
        encryptedLonIndex = patchCp.encryptedLonIndex,
        lonIndex = patchCp.lonIndex,
        patchFcn = patchCp.patchFcn,
        patchKey = patchCp.patchKey
    )

    fun mapToData(patchReqList: List<PatchReq>): List<PatchData> = patchReqList.map {
        mapToData(it)
    }

    /**
     * Every converted patch gets reqKey -1, so the source request key is not carried over.
     */
    fun mapToCp(patchData: PatchData) = PatchReq(
        reqKey = -1L,
        patchVersion = patchData.patchVersion,
        encryptedLatIndex = patchData.encryptedLatIndex,
        latIndex = patchData.latIndex,
        encryptedLonIndex = patchData.encryptedLonIndex,
        lonIndex = patchData.lonIndex,
        patchFcn = patchData.patchFcn,
        patchKey = patchData.patchKey
    )

    /**
     * Maps in input order, and an empty list yields an empty list.
     */
    fun mapToLocal(patchDataList: List<PatchData>): List<PatchReq> = patchDataList.map {
        mapToCp(it)
    }

}
