/*
 * Turns stored area records, each an area row plus its list of enb rows, into domain area objects,
 * copying the area fields one to one and passing the enb list to EnbInfoLocalToDomain.
 */
package com.samsung.android.samsungpositioning.data.mapper.litedb

import com.samsung.android.samsungpositioning.data.model.litedbresp.local.AreaInfoLocal
import com.samsung.android.samsungpositioning.domain.model.litedb.AreaInfoDomain

class AreaInfoLocalToDomain {
    /**
     * Output keeps input order and size; an empty input yields an empty list.
     */
    fun mapToDomain(areaInfoList: List<AreaInfoLocal>): List<AreaInfoDomain> {
        val areaInfoDomainList = arrayListOf<AreaInfoDomain>()
        for (i in areaInfoList.indices) {
            areaInfoDomainList.add(mapToDomain(areaInfoList[i]))
        }
        return areaInfoDomainList
    }

    fun mapToDomain(areaInfo: AreaInfoLocal): AreaInfoDomain =
        AreaInfoDomain(
            areaCode = areaInfo.areaInfo.areaCode,
            areaLatIndex = areaInfo.areaInfo.areaLatIndex,
            areaLonIndex = areaInfo.areaInfo.areaLonIndex,
            areaClass = areaInfo.areaInfo.areaClass,
            numEnbInfo = areaInfo.areaInfo.numEnbInfo,
            enbInfo = EnbInfoLocalToDomain().mapToDomain(areaInfo.enbInfoList)
        )
}
