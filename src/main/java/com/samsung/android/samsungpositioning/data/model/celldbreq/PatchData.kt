/*
 * Describes one patch entry that Jackson writes into a cell database request under short key
 * names.
 */
package com.samsung.android.samsungpositioning.data.model.celldbreq

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

data class PatchData(
		@JsonProperty("d11") var patchVersion: Long,
		@JsonProperty("d12") val encryptedLatIndex: Int,
		@JsonProperty("d13") val encryptedLonIndex: Int,
		@JsonProperty("d14") val patchFcn: Int,
		@JsonIgnore val latIndex: Int,
		@JsonIgnore val lonIndex: Int,
		@JsonIgnore val patchKey: String
)
