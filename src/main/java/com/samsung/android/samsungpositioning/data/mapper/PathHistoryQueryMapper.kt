/*
 * Turns a path-history query into a raw SQL string over the PathHistory table.
 */
package com.samsung.android.samsungpositioning.data.mapper

import com.samsung.android.samsungpositioning.domain.model.pathhistory.PathHistoryQuery

class PathHistoryQueryMapper {

    fun mapToData(query: PathHistoryQuery): String {
        // A null or empty orderBy leaves out the clause, so selection "accuracy < 50" yields
        // SELECT * FROM PathHistory WHERE accuracy < 50.
        return if (query.orderBy.isNullOrEmpty()) {
            "SELECT * FROM PathHistory WHERE ${query.selection}"
        } else {
            "SELECT * FROM PathHistory WHERE ${query.selection} ORDER BY ${query.orderBy}"
        }
    }
}
