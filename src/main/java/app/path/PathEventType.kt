package app.path

/**
 * Kind of path request; [code] is its byte on the wire and in the CP's path history.
 */
enum class PathEventType(val code: Int) {
    PATH_RECORD(0),
    PATH_NOTIFICATION(1)
}
