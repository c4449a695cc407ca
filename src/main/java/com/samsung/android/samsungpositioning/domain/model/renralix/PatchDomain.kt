/*
 * Value record of a patch version, its latitude and longitude indexes, and fcn.
 */
package com.samsung.android.samsungpositioning.domain.model.renralix

data class PatchDomain(
    val patchVersion: Long,
    val latIndex: Int,
    val lonIndex: Int,
    val patchFcn: Int,

)
