/*
 * One recorded location fix with time, coordinates, accuracy and a reassignable id.
 */
package com.samsung.android.samsungpositioning.data.model.pathhistory

data class PathPointData(
    var id: Int = 0,
    val timestamp: Long,
    val latitude: Double,
    val longitude: Double,
    val accuracy: Float
)
