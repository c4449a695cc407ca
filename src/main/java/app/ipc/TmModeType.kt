package app.ipc

/**
 * Mode of a CLM_TT intent from the CP; [value] is its "mode" extra.
 */
enum class TmModeType(val value: Int) {
    TELEMATICS_SNLP_MODE(0),
    TELEMATICS_PATH_HISTORY_MODE(7),
    TELEMATICS_AP_VERSION_MODE(9),
    TELEMATICS_CELL_DB_MODE(12),
    TELEMATICS_LITE_DB_MODE(13),
    TELEMATICS_WIFI_DB_MODE(15),
    TELEMATICS_COMMAND_MODE(-1)
}
