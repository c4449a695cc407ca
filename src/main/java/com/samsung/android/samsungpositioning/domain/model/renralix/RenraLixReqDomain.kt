/*
 * Immutable data class holding the fields of one RenraLix request, as built by getWifiRenraLixReq.
 */
package com.samsung.android.samsungpositioning.domain.model.renralix

/**
 * gci, pci and fcn default to null, scale to -1, dbType to 3 and isWifiJob to false, and every
 * field without a default must be passed.
 */
data class RenraLixReqDomain(
    val sN: Int,
    val model: String = "",
    val apkVer: String = "",
    val ipcVer: Int,
    val rat: RatType,
    val mode: RequestNetworkType,
    val scale: Int = -1,
    val policyVer: Int,
    val cpVer: Int,
    val apVer: Int = 0,
    val reqType: RequestTypeToServer,
    val dbType: Int = 3,
    val patchClass: Int = 0,
    val mcc: Int,
    val mnc: Int,
    val tac: Int,
    val gci: Long? = null,
    val pci: Int? = null,
    val fcn: Int? = null,
    val request: RenraLixRequestType,
    val numPatch: Int,
    val isWifiJob: Boolean = false,
    val patchList: List<PatchDomain>,
)
