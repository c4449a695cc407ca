/*
 * Describes one PLMN in a request by DB version, MCC and MNC, request type and area list.
 */
package com.samsung.android.samsungpositioning.domain.model.litedb

data class PlmnReqDomain(
    val dbVersion: Int,
    val mcc: Int,
    val mnc: Int,
    val requestType: Int,
    val areaList: List<Int>
)
