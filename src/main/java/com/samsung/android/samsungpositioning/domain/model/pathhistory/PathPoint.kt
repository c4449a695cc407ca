package com.samsung.android.samsungpositioning.domain.model.pathhistory

/**
 * One point of the path the modem reports: time in ms, degrees, and accuracy in metres.
 */
data class PathPoint(
    val timestamp: Long,
    val latitude: Double,
    val longitude: Double,
    val accuracy: Float
)
