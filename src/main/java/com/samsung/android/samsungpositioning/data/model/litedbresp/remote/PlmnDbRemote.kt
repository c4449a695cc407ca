/*
 * Holds one PLMN database entry: its mcc and mnc, version, expiry, update flag, response type and
 * area list.
 */
package com.samsung.android.samsungpositioning.data.model.litedbresp.remote

import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Serialization leaves out any property whose value is null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class PlmnDbRemote (
    val mcc: Int,
    val mnc: Int,
    val dbVersion: Int,
    val expiryDate: Int,
    val updated: Boolean,
    val responseType: Int,
    val numAreaInfo: Int = 0,
    val areaInfo: List<AreaInfoRemote>
)
