/*
 * Jackson maps a remote cell whose identifiers arrive under the keys v1 to v4, plus optional
 * coverage and a list of Tp entries.
 */
package com.samsung.android.samsungpositioning.data.model.celldbresp.remote

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonInclude(JsonInclude.Include.NON_NULL)
data class Cell (
    @JsonProperty("v1") val cid: Int,
    @JsonProperty("v2") val pcid: Int,
    @JsonProperty("v3") val lac: Int,
    @JsonProperty("v4") val extendedIndex: Int,
    @JsonProperty("nCoverage") val nCoverage: NCoverage? = null,
    @JsonProperty("tps") val tps: List<Tp>
)
