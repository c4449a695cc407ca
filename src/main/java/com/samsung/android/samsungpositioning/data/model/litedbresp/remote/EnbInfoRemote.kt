/*
 * Jackson model for one eNB entry inside an AreaInfoRemote.
 */
package com.samsung.android.samsungpositioning.data.model.litedbresp.remote

import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Null properties are left out when this is serialized.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class EnbInfoRemote(
    val enbId: Int,
    val enbLatIndexDiff: Int,
    val enbLonIndexDiff: Int
)
