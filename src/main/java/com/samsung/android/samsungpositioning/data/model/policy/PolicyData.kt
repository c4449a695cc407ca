/*
 * Maps a policy response onto Kotlin fields, binding each renamed property to its ttp-prefixed
 * JSON key through @JsonProperty.
 */
package com.samsung.android.samsungpositioning.data.model.policy

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSetter

data class PolicyData(
    @JsonIgnore val defaultKey: Int = 1,
    @JsonProperty("ttpMcc") val mcc: Int,
    @JsonProperty("ttpMnc") val mnc: Int,
    @JsonProperty("ttpTime") val currentTime: Int,
    @JsonProperty("ttpVer") val version: Int,
    @JsonProperty("ttpPSAddr") val primaryAddress: String,
    @JsonProperty("ttpAct") val activation: Int,
    @JsonProperty("ttpActVer") @JsonSetter("1") val activationVersion: Int = 1,
    @JsonProperty("ttpNxPolUp") val nextPolicyUpdate: Int,
    @JsonProperty("ttpSupRat") val supportedRat: Int,
    @JsonProperty("ttpWdog") val watchdog: Int,
    @JsonProperty("ttpServerRedirect") val serverRedirect: Boolean
)
