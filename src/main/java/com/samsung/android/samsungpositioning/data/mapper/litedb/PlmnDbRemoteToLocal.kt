/*
 * Converts the remote plmn database response into the local storage form: each plmn becomes a
 * PlmnDb row plus an area list built by AreaInfoRemoteToLocal, which in turn builds each area's
 * enb list, so the whole nested response is converted in one pass.
 */
package com.samsung.android.samsungpositioning.data.mapper.litedb

import com.samsung.android.samsungpositioning.data.model.litedbresp.local.PlmnDb
import com.samsung.android.samsungpositioning.data.model.litedbresp.local.PlmnDbLocal
import com.samsung.android.samsungpositioning.data.model.litedbresp.remote.PlmnDbRemote

class PlmnDbRemoteToLocal {
    fun mapToLocal(plmnDbList: List<PlmnDbRemote>): List<PlmnDbLocal> {
        val plmnDbRoomList = arrayListOf<PlmnDbLocal>()
        for (plmnDb in plmnDbList) {
            plmnDbRoomList.add(mapToLocal(plmnDb))
        }
        return plmnDbRoomList
    }

    private fun mapToLocal(plmnDb: PlmnDbRemote): PlmnDbLocal {
        return PlmnDbLocal(
            plmnDb = PlmnDb(
                mcc = plmnDb.mcc,
                mnc = plmnDb.mnc,
                dbVersion = plmnDb.dbVersion,
                expiryDate = plmnDb.expiryDate,
                updated = plmnDb.updated,
                responseType = plmnDb.responseType,
                numAreaInfo = plmnDb.numAreaInfo
            ),
            areaInfoList = AreaInfoRemoteToLocal().mapToLocal(plmnDb.areaInfo).toList()
        )
    }
}
