/*
 * Carries ten integer values that Jackson maps from the short JSON keys v1 through v10, with no
 * logic of its own.
 */
package com.samsung.android.samsungpositioning.data.model.celldbresp.remote

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Keys v1 to v5 fill the inner fields and v6 to v10 fill the outer fields, in the same order.
 */
data class NCoverage(
    @JsonProperty("v1") val innerCoLonIndex: Int,
    @JsonProperty("v2") val innerCoLatIndex: Int,
    @JsonProperty("v3") val innerCorrIndex: Int,
    @JsonProperty("v4") val innerStdDevLonIndex: Int,
    @JsonProperty("v5") val innerStdDevLatIndex: Int,
    @JsonProperty("v6") val outerCoLonIndex: Int,
    @JsonProperty("v7") val outerCoLatIndex: Int,
    @JsonProperty("v8") val outerCorrIndex: Int,
    @JsonProperty("v9") val outerStdDevLonIndex: Int,
    @JsonProperty("v10") val outerStdDevLatIndex: Int
)
