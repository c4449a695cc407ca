/*
 * Describes one device's request for lite database data, carrying a list of per-network
 * PlmnReqData entries, for serialization with Jackson.
 */
package com.samsung.android.samsungpositioning.data.model.litedbreq

import com.fasterxml.jackson.annotation.JsonIgnore

data class LiteDbReqData(
    val model: String,
    val apkVer: String,
    val policyMcc: Int,
    val policyMnc: Int,
    val apVer: Int,
    val cpVer: Int,
    val policyVer: Int,
    val plmnDb: List<PlmnReqData>,
    @JsonIgnore
    var mode: Int
)
