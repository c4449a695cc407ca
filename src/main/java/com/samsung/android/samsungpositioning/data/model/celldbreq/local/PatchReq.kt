/*
 * Holds the values of one patch request in a data class; defaultKey is its only mutable field and
 * defaults to 0.
 */
package com.samsung.android.samsungpositioning.data.model.celldbreq.local

data class PatchReq(
    var defaultKey: Int = 0,
    val reqKey: Long,
    val patchVersion: Long,
    val encryptedLatIndex: Int,
    val latIndex: Int,
    val encryptedLonIndex: Int,
    val lonIndex: Int,
    val patchFcn: Int,
    val patchKey: String

)
