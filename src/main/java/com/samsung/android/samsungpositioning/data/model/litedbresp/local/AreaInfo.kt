/*
 * Holds one area record from a lite database response, plus two local keys set after construction.
 */
package com.samsung.android.samsungpositioning.data.model.litedbresp.local

data class AreaInfo(
    val areaCode: Int,
    val areaLatIndex: Int,
    val areaLonIndex: Int,
    val areaClass: Int,
    val numEnbInfo: Int
) {
    /**
     * Both keys sit outside the constructor, so data-class equality, hashCode, copy and toString
     * ignore them.
     */
    var defaultKey: Long = 0L
    var plmnKey: String = ""
}
