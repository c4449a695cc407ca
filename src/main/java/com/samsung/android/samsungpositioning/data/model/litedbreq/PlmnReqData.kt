/*
 * Describes one network entry inside a LiteDbReqData request and derives a combined plmn string
 * from mcc and mnc.
 */
package com.samsung.android.samsungpositioning.data.model.litedbreq

import util.HexConverter
import com.fasterxml.jackson.annotation.JsonIgnore

/**
 * dbVersion and requestType are var and still serialized, so later edits appear in the request;
 * areaList defaults empty and is never serialized.
 */
data class PlmnReqData(
    val mcc: Int,
    val mnc: Int,
    var dbVersion: Int,
    var requestType: Int,
    @JsonIgnore
    val areaList: List<Int> = emptyList()
) {
    // Formatted MCC followed by formatted MNC
    @JsonIgnore
    val plmn: String = HexConverter.format(mcc) + HexConverter.format(mnc)
}
