package com.samsung.android.samsungpositioning.domain.model.litedb

/**
 * The field order matters: LiteDbDownloadWorker copies it positionally.
 */
data class PlmnRespDomain(
    val mcc: Int,
    val mnc: Int,
    val dbVersion: Int,
    val expiryDate: Int,
    val responseType: Int,
    val numAreaInfo: Int,
    val areaInfo: List<AreaInfoDomain>
)
