package executor

/** STAND-IN for the vendor analytics SDK's task interface (the SDK is not available). */
interface AnalyticsTask {
    fun run()

    fun onFinish(): Int
}
