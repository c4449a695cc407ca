/*
 * Turns stored plmn records, each a plmn row with its nested area list, into domain response
 * objects; areas and their enb lists are mapped in turn by AreaInfoLocalToDomain and
 * EnbInfoLocalToDomain, so one call converts the whole stored tree.
 */
package com.samsung.android.samsungpositioning.data.mapper.litedb

import com.samsung.android.samsungpositioning.data.model.litedbresp.local.PlmnDbLocal
import com.samsung.android.samsungpositioning.domain.model.litedb.PlmnRespDomain

class PlmnDbLocalToDomain {
    fun mapToDomain(plmnDbList: List<PlmnDbLocal>): List<PlmnRespDomain> {
        val plmnRespDomainList = arrayListOf<PlmnRespDomain>()
        for (i in plmnDbList.indices) {
            plmnRespDomainList.add(mapToDomain(plmnDbList[i]))
        }
        return plmnRespDomainList
    }

    /**
     * The updated field that PlmnDb stores is not carried into PlmnRespDomain.
     */
    private fun mapToDomain(plmnDbRoom: PlmnDbLocal): PlmnRespDomain =
        PlmnRespDomain(
            mcc = plmnDbRoom.plmnDb.mcc,
            mnc = plmnDbRoom.plmnDb.mnc,
            dbVersion = plmnDbRoom.plmnDb.dbVersion,
            expiryDate = plmnDbRoom.plmnDb.expiryDate,
            responseType = plmnDbRoom.plmnDb.responseType,
            numAreaInfo = plmnDbRoom.plmnDb.numAreaInfo,
            areaInfo = AreaInfoLocalToDomain().mapToDomain(plmnDbRoom.areaInfoList)
        )
}
