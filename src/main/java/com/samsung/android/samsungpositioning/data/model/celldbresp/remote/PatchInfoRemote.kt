/*
 * Maps one patch record from JSON keys v1 to v11 plus a cells list, and recovers two stored
 * indices by XOR with a key the caller passes in.
 */
package com.samsung.android.samsungpositioning.data.model.celldbresp.remote

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * When channel, rat or cells are absent from the JSON, they default to null, -1 and an empty list.
 */
data class PatchInfoRemote(
    @JsonProperty("v1") val patchClass: Int,
    @JsonProperty("v2") val fcn: Int,
    @JsonProperty("v3") val channel: Int? = null,
    @JsonProperty("v4") val uP: Int,
    @JsonProperty("v5") val patchVersion: Int,
    @JsonProperty("v6") val encryptedPatchLatIndex: Int,
    @JsonProperty("v7") val encryptedPatchLonIndex: Int,
    @JsonProperty("v8") val patchLength: Int,
    @JsonProperty("v9") val patchKey: String,
    @JsonProperty("v10") val updated: Boolean,
    @JsonProperty("v11") val rat: Int = -1,
    @JsonProperty("cells") val cells: List<Cell> = emptyList()
) {
    // The patch indices are stored XOR-ed with the given key.
    fun getPatchLatIndex(utcKey: Int): Int {
        // XOR undoes itself: with key 5 and stored value 3, 5 xor 3 gives 6, and 5 xor 6 gives 3
        // again.
        return utcKey xor encryptedPatchLatIndex
    }

    fun getPatchLonIndex(utcKey: Int): Int {
        // The same reversal applied to the stored longitude index.
        return utcKey xor encryptedPatchLonIndex
    }
}
