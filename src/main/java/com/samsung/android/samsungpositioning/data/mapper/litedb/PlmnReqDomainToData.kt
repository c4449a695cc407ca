/*
 * Copies each domain plmn request into a data-layer PlmnReqData for LiteDbReqDomainToData, keeping
 * list order.
 */
package com.samsung.android.samsungpositioning.data.mapper.litedb

import com.samsung.android.samsungpositioning.data.model.litedbreq.PlmnReqData
import com.samsung.android.samsungpositioning.domain.model.litedb.PlmnReqDomain

class PlmnReqDomainToData {
    fun mapToData(plmnReqList: List<PlmnReqDomain>): List<PlmnReqData> {
        val plmnReqDataList = arrayListOf<PlmnReqData>()
        // One output entry is added per input entry; an empty request list gives an empty result,
        // with no filtering of duplicates or empty fields.
        plmnReqList.forEach { plmnReqDomain ->
            plmnReqDataList.add(
                PlmnReqData(
                    mcc = plmnReqDomain.mcc,
                    mnc = plmnReqDomain.mnc,
                    dbVersion = plmnReqDomain.dbVersion,
                    requestType = plmnReqDomain.requestType,
                    areaList = plmnReqDomain.areaList
                )
            )
        }
        return plmnReqDataList
    }
}
