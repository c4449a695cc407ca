/*
 * Request network scopes keyed by numeric ids 0 to 2.
 */
package com.samsung.android.samsungpositioning.domain.model.renralix

enum class RequestNetworkType(
    val id: Int
) {
    WIFI_ONLY(0),
    WIFI_CELLULAR(1),
    LOCAL_ONLY(2);

    companion object {
        /**
         * There is no fallback here: any id outside 0..2 throws IllegalArgumentException.
         */
        fun idToRequestNetworkType(id: Int): RequestNetworkType = when (id) {
            WIFI_ONLY.id -> WIFI_ONLY
            WIFI_CELLULAR.id -> WIFI_CELLULAR
            LOCAL_ONLY.id -> LOCAL_ONLY
            else -> throw IllegalArgumentException("RequestNetworkTye not supported $id")
        }
    }
}
