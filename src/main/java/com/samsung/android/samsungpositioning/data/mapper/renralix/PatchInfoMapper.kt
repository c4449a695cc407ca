/*
 * Turns remote patch records into the local PatchInfo form and then into the domain form, packing
 * each patch's cells into bytes with CellRemoteToLocal along the way. The remote-to-domain path
 * always passes through the local form, so the utcKey given there reaches each remote record's
 * lat/lon index getters.
 */
package com.samsung.android.samsungpositioning.data.mapper.renralix

import com.samsung.android.samsungpositioning.data.model.celldbresp.local.PatchInfo
import com.samsung.android.samsungpositioning.data.model.celldbresp.remote.PatchInfoRemote
import com.samsung.android.samsungpositioning.domain.model.renralix.PatchInfoDomain

class PatchInfoMapper {

    /**
     * cellsSize is the count of remote cells. It is set even when packing returns an empty array
     * because the buffer overflowed.
     */
    fun mapToLocal(patchInfoRemote: PatchInfoRemote, utcKey: Int) = PatchInfo(
        patchClass = patchInfoRemote.patchClass,
        fcn = patchInfoRemote.fcn,
        channel = patchInfoRemote.channel,
        uP = patchInfoRemote.uP,
        patchVersion = patchInfoRemote.patchVersion,
        patchLatIndex = patchInfoRemote.getPatchLatIndex(utcKey),
        patchLonIndex = patchInfoRemote.getPatchLonIndex(utcKey),
        patchLength = patchInfoRemote.patchLength,
        patchKey = patchInfoRemote.patchKey,
        updated = patchInfoRemote.updated,
        rat = patchInfoRemote.rat,
        cellsByte = CellRemoteToLocal().mapToLocal(patchInfoRemote.cells),
        cellsSize = patchInfoRemote.cells.size
    )

    fun mapToLocal(patchInfoRemoteList: List<PatchInfoRemote>, utcKey: Int): List<PatchInfo> =
        patchInfoRemoteList.map {
            mapToLocal(it, utcKey)
        }

    fun mapLocalToDomain(patchInfoList: List<PatchInfo>): List<PatchInfoDomain> = patchInfoList.map {
        mapToDomain(it)
    }

    /*data to cp, cp to domain*/
    fun mapRemoteToDomain(patchInfoRemoteList: List<PatchInfoRemote>, utcKey: Int): List<PatchInfoDomain> = mapToLocal(patchInfoRemoteList, utcKey).map {
        mapToDomain(it)
    }

    /**
     * patchKey, updated and rat from the local record are not carried into the domain object, and
     * the packed cell bytes become cellList.
     */
    fun mapToDomain(patchInfo: PatchInfo) = PatchInfoDomain(
        uP = patchInfo.uP,
        fcn = patchInfo.fcn,
        channel = patchInfo.channel,
        patchLength = patchInfo.patchLength,
        patchLatIndex = patchInfo.patchLatIndex,
        patchLonIndex = patchInfo.patchLonIndex,
        patchClass = patchInfo.patchClass,
        patchVersion = patchInfo.patchVersion,
        cellList = patchInfo.cellsByte,
        cellsSize = patchInfo.cellsSize
    )

}
