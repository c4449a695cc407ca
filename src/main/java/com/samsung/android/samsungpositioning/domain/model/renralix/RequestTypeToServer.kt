/*
 * Server request types keyed by id, with no entry for id 1.
 */
package com.samsung.android.samsungpositioning.domain.model.renralix

enum class RequestTypeToServer(
    val id: Int
) {
    UNKNOWN(-1),
    NORMAL(0),
    LARGE_BY_RANGE(2),
    POLICY(3);

    companion object {
        /**
         * Any unmatched id, including -1 and 1, returns UNKNOWN instead of throwing.
         */
        fun idToRequestTypeToServer(id: Int): RequestTypeToServer = when (id) {
            NORMAL.id -> NORMAL
            LARGE_BY_RANGE.id -> LARGE_BY_RANGE
            POLICY.id -> POLICY
            else -> RequestTypeToServer.UNKNOWN
        }
    }
}
