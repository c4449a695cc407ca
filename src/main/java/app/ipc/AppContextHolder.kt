package app.ipc

import android.content.Context
import app.log.Logger

/**
 * Holds the context and the logger used by the result handlers
 */
class AppContextHolder(
    val context: Context,
    val logger: Logger
) {
    init {
        // setTag changes the given logger itself; a FileLogger throws here.
        logger.setTag(AppContextHolder::class)
    }
}
