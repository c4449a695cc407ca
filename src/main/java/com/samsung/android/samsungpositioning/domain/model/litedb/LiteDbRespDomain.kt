/*
 * Carries one lite DB response: the CP version, the per-PLMN results and an optional policy that
 * stays null unless one is supplied.
 */
package com.samsung.android.samsungpositioning.domain.model.litedb

import com.samsung.android.samsungpositioning.domain.model.policy.PolicyDomain

data class LiteDbRespDomain(
    val cpVersion: Int,
    val numPlmnDB: Int,
    val plmnResp: List<PlmnRespDomain>,
    val ttPol: PolicyDomain? = null
)
