/*
 * Holds one eNB record, plus keys assigned after construction.
 */
package com.samsung.android.samsungpositioning.data.model.litedbresp.local

data class EnbInfo(
    val enbId: Int,
    val enbLatIndexDiff: Int,
    val enbLonIndexDiff: Int
) {
    /**
     * Body properties are excluded from data-class equality and copy.
     */
    var areaInfoKey: Long = 0
    var defaultKey: Long = 0
}
