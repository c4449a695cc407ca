package app.path

/**
 * Path command; its ordinal is the "cmd" byte on the wire. Callers that pass an Int pass
 * `ordinal + 1`: 1 stops, 2 starts or updates with the minimum distance.
 */
enum class PathCommand {
    START,
    STOP,
    UPDATE;

    companion object {
        fun of(command: Int) = values()[command - 1]
    }
}
