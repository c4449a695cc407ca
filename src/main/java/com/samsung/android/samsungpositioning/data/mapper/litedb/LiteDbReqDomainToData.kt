/*
 * Builds the data-layer request from the domain request by copying each scalar field and
 * converting the plmn request list through PlmnReqDomainToData.
 */
package com.samsung.android.samsungpositioning.data.mapper.litedb

import com.samsung.android.samsungpositioning.data.model.litedbreq.LiteDbReqData
import com.samsung.android.samsungpositioning.domain.model.litedb.LiteDbReqDomain

class LiteDbReqDomainToData {
    /**
     * One field changes name here: plmnReq becomes plmnDb.
     */
    fun mapToData(liteDbReq: LiteDbReqDomain): LiteDbReqData =
        LiteDbReqData(
            model = liteDbReq.model,
            apkVer = liteDbReq.apkVer,
            policyMcc = liteDbReq.policyMcc,
            policyMnc = liteDbReq.policyMnc,
            apVer = liteDbReq.apVer,
            cpVer = liteDbReq.cpVer,
            policyVer = liteDbReq.policyVer,
            plmnDb = PlmnReqDomainToData().mapToData(liteDbReq.plmnReq),
            mode = liteDbReq.mode
        )

}
