/*
 * Converts domain path points to their data form by copying timestamp, latitude, longitude and
 * accuracy unchanged. The public list overload sends each element through the private single-point
 * version and keeps the input order, so an empty list gives an empty list.
 */
package com.samsung.android.samsungpositioning.data.mapper

import com.samsung.android.samsungpositioning.data.model.pathhistory.PathPointData
import com.samsung.android.samsungpositioning.domain.model.pathhistory.PathPoint

class PathPointDomainToDataMapper {

    private fun mapToData(pathPoint: PathPoint): PathPointData {
        return PathPointData(
            timestamp = pathPoint.timestamp,
            latitude = pathPoint.latitude,
            longitude = pathPoint.longitude,
            accuracy = pathPoint.accuracy
        )
    }

    fun mapToData(pathPoints: List<PathPoint>): List<PathPointData> {
        return pathPoints.map { mapToData(it) }
    }
}
