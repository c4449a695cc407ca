package app.ipc

/**
 * IPC mode of a frame sent to the CP; [value] is the mode byte of the frame header.
 * Callers that pass an Int pass `ordinal + 1` (see [of]).
 */
enum class Mode(val value: Int) {
    POSITION(0),
    RECORD(1),
    NOTIFICATION(2),
    RENRALIX(8),
    VERSION(9),
    SPECIAL_SETTING(11),
    CELL_RECORD(14),
    STATUS(15),
    DEFAULT(-1);

    companion object {
        val MODE_GPS = RECORD
        val MODE_PDR = VERSION

        fun of(mode: Int) = values()[mode - 1]
    }
}
