package analytics

/** STAND-IN for the vendor analytics SDK's client (the SDK is not available); never enabled here. */
class AnalyticsClient {
    var context: Any? = null
    var configuration: Any? = null
    var application: Any? = null

    companion object {
        fun isEnabled(client: AnalyticsClient): Boolean = false
    }
}
