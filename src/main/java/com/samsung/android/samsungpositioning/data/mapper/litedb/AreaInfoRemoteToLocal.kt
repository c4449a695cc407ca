/*
 * Splits each remote area object into the local pair form: an AreaInfo holding the scalar fields
 * and a separate list of enb records built by EnbInfoRemoteToLocal. It is the mirror of
 * AreaInfoLocalToDomain, which joins the pair back into one domain object.
 */
package com.samsung.android.samsungpositioning.data.mapper.litedb

import com.samsung.android.samsungpositioning.data.model.litedbresp.local.AreaInfo
import com.samsung.android.samsungpositioning.data.model.litedbresp.local.AreaInfoLocal
import com.samsung.android.samsungpositioning.data.model.litedbresp.remote.AreaInfoRemote

class AreaInfoRemoteToLocal {
    fun mapToLocal(areaInfoRemote: List<AreaInfoRemote>): List<AreaInfoLocal> {
        val areaInfoLocalList = arrayListOf<AreaInfoLocal>()
        for (areaInfo in areaInfoRemote) {
            areaInfoLocalList.add(mapToLocal(areaInfo))
        }
        return areaInfoLocalList
    }

    /**
     * numEnbInfo is copied as sent and is not checked against the size of the enb list.
     */
    private fun mapToLocal(areaInfoRemote: AreaInfoRemote): AreaInfoLocal {
        return AreaInfoLocal(
            AreaInfo(
                areaCode = areaInfoRemote.areaCode,
                areaLatIndex = areaInfoRemote.areaLatIndex,
                areaLonIndex = areaInfoRemote.areaLonIndex,
                areaClass = areaInfoRemote.areaClass,
                numEnbInfo = areaInfoRemote.numEnbInfo
            ),
            EnbInfoRemoteToLocal().mapToLocal(areaInfoRemote.enbInfo)
        )
    }
}
