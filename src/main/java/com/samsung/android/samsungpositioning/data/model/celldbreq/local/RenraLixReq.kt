/*
 * Holds the values of one RenraLixReq request in a data class, which supplies equality, hashing
 * and copy.
 */
package com.samsung.android.samsungpositioning.data.model.celldbreq.local

/**
 * Only gci, pci and fcn may be null; when omitted, defaultKey, dbType and patchClass take 0, 3 and
 * 0.
 */
data class RenraLixReq(
    val defaultKey: Int = 0,
    val sN: Int,
    val model: String,
    val apkVer: String,
    val reqType: Int,
    val dbType: Int = 3,
    val patchClass: Int = 0,
    val mcc: Int,
    val mnc: Int,
    val apVer: Int,
    val cpVer: Int,
    val policyVer: Int,
    val tac: Int,
    val gci: Long?,
    val pci: Int?,
    val fcn: Int?,
    val encKey: Long,
    val utcKey: Int,
    val request: Int,
    val rat: String,
    val mode: Int,
    val date: Long,
    val isWifiJob: Boolean,
    val ipcVer: Int
)
