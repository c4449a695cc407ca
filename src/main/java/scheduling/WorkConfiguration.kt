/*
 * Collects WorkManager settings in a mutable builder and turns them into a Configuration. Unset
 * fields keep INFO logging and the full job-id range.
 */
package scheduling

import android.util.Log
import androidx.core.util.Consumer
import androidx.work.Configuration

/** The settings the application gives WorkManager's Configuration.Builder. */
class WorkConfigurationBuilder {
    var loggingLevel: Int = Log.INFO
    var minJobSchedulerId: Int = 0
    var maxJobSchedulerId: Int = Int.MAX_VALUE
    var cleanupCallback: Consumer<Throwable>? = null
}

fun WorkConfiguration(builder: WorkConfigurationBuilder): Configuration {
    val configuration = Configuration.Builder()
        .setMinimumLoggingLevel(builder.loggingLevel)
        .setJobSchedulerJobIdRange(builder.minJobSchedulerId, builder.maxJobSchedulerId)
    // The initialization exception handler is set only when a callback was given; otherwise the
    // builder's default stays.
    builder.cleanupCallback?.let { configuration.setInitializationExceptionHandler(it) }
    return configuration.build()
}
