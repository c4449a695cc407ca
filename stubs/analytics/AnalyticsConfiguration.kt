package analytics

/** STAND-IN for the vendor analytics SDK's configuration (the SDK is not available). */
class AnalyticsConfiguration {
    var mode = 0
    var trackingId: String? = null
    var enabled = false
    var version: String? = null
}
