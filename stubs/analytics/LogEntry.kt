package analytics

/** STAND-IN for the vendor analytics SDK's stored log row (the SDK is not available). */
class LogEntry {
    var id: String? = null
    var data: String? = null
    var timestamp = 0L
    var type = 0
}
