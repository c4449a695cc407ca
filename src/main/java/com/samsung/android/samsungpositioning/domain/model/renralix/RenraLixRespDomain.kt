/*
 * Data class holding one RenraLix response; only rspType must be passed, and utcApKey, rat,
 * numPatch and request are var, so they can change after construction.
 */
package com.samsung.android.samsungpositioning.domain.model.renralix

import com.samsung.android.samsungpositioning.domain.model.policy.PolicyDomain

data class RenraLixRespDomain(
    val rspType: RenraLixRespType,
    val ttpol: PolicyDomain? = null,
    var utcApKey: Int = 0,
    var rat: RatType = RatType.UNKNOWN,
    val sN: Int = 0,
    val otk: Int = 0,
    val uP: Int = 0,
    var numPatch: Int = 0,
    var request: RenraLixRequestType = RenraLixRequestType.LARGE_REQUEST,
    val patchInfoList: List<PatchInfoDomain> = arrayListOf(),
)
