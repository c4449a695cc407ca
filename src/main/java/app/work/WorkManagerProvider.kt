package app.work

import android.content.Context
import androidx.work.WorkManager

/** The WorkManager, or null while it cannot be initialised. */
fun workManager(context: Context): WorkManager? = try {
    WorkManager.getInstance(context)
} catch (e: IllegalStateException) {
    null
}
