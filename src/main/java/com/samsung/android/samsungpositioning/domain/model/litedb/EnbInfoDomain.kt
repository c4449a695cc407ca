/*
 * Holds one eNB id with its latitude and longitude index differences.
 */
package com.samsung.android.samsungpositioning.domain.model.litedb

data class EnbInfoDomain(
    val enbId: Int,
    val enbLatIndexDiff: Int,
    val enbLonIndexDiff: Int
)
