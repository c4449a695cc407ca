package com.samsung.android.samsungpositioning.domain.model.pathhistory

/**
 * A provider query on the PathHistory table: a WHERE clause, the values of its `?`s and an optional
 * ORDER BY clause.
 */
class PathHistoryQuery(
    val selection: String,
    val selectionArgs: Array<String>?,
    val orderBy: String?
)
