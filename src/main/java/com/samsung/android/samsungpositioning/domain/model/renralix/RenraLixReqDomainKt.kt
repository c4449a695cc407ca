/*
 * Provides a factory for a RenraLix request flagged as a Wi-Fi job, and fixes the JVM class name
 * that Java callers use to reach it.
 */
@file:JvmName("RenraLixReqDomainKt")

package com.samsung.android.samsungpositioning.domain.model.renralix

fun getWifiRenraLixReq(): RenraLixReqDomain {
    // Each required number, and apVer, is set to -1 and patchList is empty; mode is WIFI_ONLY and
    // request is LARGE_REQUEST.
    return RenraLixReqDomain(
        sN = -1,
        ipcVer = -1,
        rat = RatType.UNKNOWN,
        mode = RequestNetworkType.WIFI_ONLY,
        apVer = -1,
        policyVer = -1,
        cpVer = -1,
        reqType = RequestTypeToServer.UNKNOWN,
        mcc = -1,
        mnc = -1,
        tac = -1,
        request = RenraLixRequestType.LARGE_REQUEST,
        numPatch = -1,
        isWifiJob = true,
        patchList = emptyList(),
    )
}
