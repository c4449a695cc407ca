/*
 * Maps radio access technologies between two numeric id schemes and lower-case names. AP ids run
 * from 0 to 5, while CP ids are distinct powers of two. Each lookup falls back to UNKNOWN.
 */
package com.samsung.android.samsungpositioning.domain.model.renralix

enum class RatType(
    val idFromAp: Int,
    val idFromCp: Int,
    val ratName: String
) {
    LTE(0, 1, "lte"),
    WCDAMA(1, 2, "wcdma"),
    GSM(2, 4, "gsm"),
    CDMA1X(3, 8, "cdma1x"),
    TDSCDMA(4, 16, "tdscdma"),
    WIFI(5, 32, "wifi"),
    UNKNOWN(-1, -1, "unknown");

    companion object {
        fun fromAp(idFromAp: Int): RatType = when (idFromAp) {
            LTE.idFromAp -> LTE
            WCDAMA.idFromAp -> WCDAMA
            GSM.idFromAp -> GSM
            CDMA1X.idFromAp -> CDMA1X
            TDSCDMA.idFromAp -> TDSCDMA
            WIFI.idFromAp -> WIFI
            else -> UNKNOWN
        }

        /**
         * Only exact values match, so 3 (the LTE and WCDMA ids OR-ed together) yields UNKNOWN
         * rather than either entry.
         */
        fun fromCp(idFromCp: Int): RatType = when (idFromCp) {
            LTE.idFromCp -> LTE
            WCDAMA.idFromCp -> WCDAMA
            GSM.idFromCp -> GSM
            CDMA1X.idFromCp -> CDMA1X
            TDSCDMA.idFromCp -> TDSCDMA
            WIFI.idFromCp -> WIFI
            else -> UNKNOWN
        }

        /**
         * Names are matched case-sensitively, so "LTE" yields UNKNOWN.
         */
        fun fromName(rat: String): RatType = when (rat) {
            LTE.ratName -> LTE
            WCDAMA.ratName -> WCDAMA
            GSM.ratName -> GSM
            CDMA1X.ratName -> CDMA1X
            TDSCDMA.ratName -> TDSCDMA
            WIFI.ratName -> WIFI
            else -> UNKNOWN
        }
    }
}
