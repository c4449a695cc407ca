/*
 * Copies stored enb records into domain enb objects field by field; AreaInfoLocalToDomain calls it
 * for each area's enb list.
 */
package com.samsung.android.samsungpositioning.data.mapper.litedb

import com.samsung.android.samsungpositioning.data.model.litedbresp.local.EnbInfo
import com.samsung.android.samsungpositioning.domain.model.litedb.EnbInfoDomain

class EnbInfoLocalToDomain {
    /**
     * The result has one entry per input entry in the same order; empty input gives an empty list.
     */
    fun mapToDomain(enbInfoList: List<EnbInfo>): List<EnbInfoDomain> {
        val enbInfoDomainList = arrayListOf<EnbInfoDomain>()
        for (i in enbInfoList.indices) {
            enbInfoDomainList.add(mapToDomain(enbInfoList[i]))
        }
        return enbInfoDomainList
    }

    private fun mapToDomain(enbInfo: EnbInfo): EnbInfoDomain =
        EnbInfoDomain(
            enbId = enbInfo.enbId,
            enbLatIndexDiff = enbInfo.enbLatIndexDiff,
            enbLonIndexDiff = enbInfo.enbLonIndexDiff
        )
}
