/*
 * Jackson model for one area in a remote response, carrying its list of eNB entries.
 */
package com.samsung.android.samsungpositioning.data.model.litedbresp.remote

import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Null properties are left out when serialized, and numEnbInfo is its own field rather than being
 * derived from enbInfo.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class AreaInfoRemote(
    val areaCode: Int,
    val areaLatIndex: Int,
    val areaLonIndex: Int,
    val areaClass: Int,
    val numEnbInfo: Int,
    val enbInfo: List<EnbInfoRemote>
)
