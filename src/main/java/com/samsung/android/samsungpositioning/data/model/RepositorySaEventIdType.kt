/*
 * Repository event types, each with a fixed string id that differs from the constant name.
 */
package com.samsung.android.samsungpositioning.data.model

enum class RepositorySaEventIdType(val id: String) {
    LITE_REQUEST("LITE_REQUEST"),
    INFO("Info"),
    ALL_DATA("All Data in DB"),
    PARTIAL_DATA("Partial Data in DB"),
    NO_DATA("No Data in DB"),
    DOWNLOAD("Download")
}
