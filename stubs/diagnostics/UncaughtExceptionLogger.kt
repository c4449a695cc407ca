package diagnostics

import android.content.Context

/** STAND-IN for the vendor diagnostics SDK's crash logger (the SDK is not available): hands on to the previous handler. */
class UncaughtExceptionLogger(
    context: Context,
    private val previous: Thread.UncaughtExceptionHandler?,
    configuration: DiagnosticsConfiguration?,
) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, error: Throwable) {
        previous?.uncaughtException(thread, error)
    }
}
