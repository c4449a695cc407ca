/*
 * Pairs one AreaInfo with its list of EnbInfo entries.
 */
package com.samsung.android.samsungpositioning.data.model.litedbresp.local

/**
 * Equality compares the area and the whole list.
 */
data class AreaInfoLocal(
    val areaInfo: AreaInfo,
    val enbInfoList: List<EnbInfo>
)
