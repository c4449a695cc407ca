/*
 * Holds three integers that Jackson maps from JSON keys v1, v2 and v3.
 */
package com.samsung.android.samsungpositioning.data.model.celldbresp.remote

import com.fasterxml.jackson.annotation.JsonProperty

data class Tp(
    @JsonProperty("v1") val tpLonIndex: Int,
    @JsonProperty("v2") val tpLatIndex: Int,
    @JsonProperty("v3") val cellAccuracy: Int
)
