package com.samsung.android.samsungpositioning.domain.model.litedb

/**
 * Describes one area by code, latitude and longitude grid indices and class, with an eNB list that
 * defaults to empty.
 */
data class AreaInfoDomain(
    val areaCode: Int,
    val areaLatIndex: Int,
    val areaLonIndex: Int,
    val areaClass: Int,
    val numEnbInfo: Int,
    val enbInfo: List<EnbInfoDomain> = emptyList()
)
