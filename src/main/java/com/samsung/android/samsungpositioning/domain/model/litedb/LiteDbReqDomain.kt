/*
 * Carries one lite DB request: radio type, mode, latency, versions, per-PLMN requests and policy
 * MCC, MNC and version.
 */
package com.samsung.android.samsungpositioning.domain.model.litedb

data class LiteDbReqDomain(
    val rat: Int,
    val mode: Int,
    val latency: Int,
    val apVer: Int = -1,
    val cpVer: Int,
    val plmnReq: List<PlmnReqDomain>,
    val policyMcc: Int,
    val policyMnc: Int,
    val policyVer: Int,
    val model: String = NAME_NOT_FOUND,
    val apkVer: String = NAME_NOT_FOUND,
) {
    companion object {
        /**
         * Used as the model and apkVer value whenever the caller supplies none.
         */
        const val NAME_NOT_FOUND = "NameNotFound"
    }
}
