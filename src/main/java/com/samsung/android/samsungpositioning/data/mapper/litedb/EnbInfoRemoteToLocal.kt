/*
 * Copies remote enb records into local EnbInfo records field by field, with no checks or
 * conversion; AreaInfoRemoteToLocal calls it once per area.
 */
package com.samsung.android.samsungpositioning.data.mapper.litedb

import com.samsung.android.samsungpositioning.data.model.litedbresp.local.EnbInfo
import com.samsung.android.samsungpositioning.data.model.litedbresp.remote.EnbInfoRemote

class EnbInfoRemoteToLocal {
    fun mapToLocal(enbInfoRemoteList: List<EnbInfoRemote>): List<EnbInfo> {
        val enbInfoLocalList = arrayListOf<EnbInfo>()
        for (enbInfoRemote in enbInfoRemoteList) {
            enbInfoLocalList.add(mapToLocal(enbInfoRemote))
        }
        return enbInfoLocalList
    }

    /**
     * Only these three fields are carried; a field added to EnbInfoRemote is dropped here unless
     * it is also added to this call.
     */
    private fun mapToLocal(enbInfoRemote: EnbInfoRemote): EnbInfo {
        return EnbInfo(
            enbId = enbInfoRemote.enbId,
            enbLatIndexDiff = enbInfoRemote.enbLatIndexDiff,
            enbLonIndexDiff = enbInfoRemote.enbLonIndexDiff
        )
    }
}
