/*
 * Models the body of a cell database request that Jackson serializes with short key names, nesting
 * the PatchData entries under d10. Fields marked @JsonIgnore, such as the request type, RAT,
 * network mode and date, stay in memory and never reach the JSON.
 */
package com.samsung.android.samsungpositioning.data.model.celldbreq

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.samsung.android.samsungpositioning.domain.model.renralix.RenraLixRequestType
import com.samsung.android.samsungpositioning.domain.model.renralix.RatType
import com.samsung.android.samsungpositioning.domain.model.renralix.RequestNetworkType

/**
 * Optional fields are left out of the JSON rather than written as empty or null. model and apkVer
 * are dropped when they are empty strings, patchList when it is empty, and fcn, gci and pci when
 * they are null. dbType defaults to 3 and patchClass to 0. policyVer and isWifiJob are var, so
 * they can still be changed after the request is built.
 */
data class RenraLixReqData(
    @JsonProperty("sN") val sN: Int,
    @JsonInclude(JsonInclude.Include.NON_EMPTY) @JsonProperty("model") val model: String,
    @JsonInclude(JsonInclude.Include.NON_EMPTY) @JsonProperty("apkVer") val apkVer: String,
    @JsonProperty("d0") val reqType: Int,
    @JsonProperty("d1") val dbType: Int = 3,
    @JsonProperty("d2") val patchClass: Int = 0,
    @JsonProperty("d3") val mcc: Int,
    @JsonProperty("d4") val mnc: Int,
    @JsonProperty("d19") val apVer: Int,
    @JsonProperty("d20") val cpVer: Int,
    @JsonProperty("d21") var policyVer: Int,
    @JsonProperty("d5") val tac: Int,
    @JsonProperty("d9") val encKey: Long,
    @JsonInclude(JsonInclude.Include.NON_EMPTY) @JsonProperty("d10") val patchList: List<PatchData>,
    @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("d17") val fcn: Int?,
    @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("d6") val gci: Long?,
    @JsonInclude(JsonInclude.Include.NON_NULL) @JsonProperty("d16") val pci: Int?,
    @JsonIgnore val utcKey: Int,
    @JsonIgnore val request: RenraLixRequestType,
    @JsonIgnore val rat: RatType,
    @JsonIgnore val mode: RequestNetworkType,
    @JsonIgnore val date: Long,
    @JsonIgnore var isWifiJob: Boolean,
    @JsonIgnore val ipcVer: Int
)
