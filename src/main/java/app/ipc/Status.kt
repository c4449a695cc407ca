package app.ipc

/**
 * Service status as StatusStore.getServiceStatus returns it: 1 enabled, 2 disabled (`ordinal + 1`).
 * SpConditionWorker names the change to enabled `Off` and the change to disabled `OnActivityStopping`.
 */
enum class Status {
    ENABLED,
    DISABLED;

    companion object {
        const val Off = 1
        const val OnActivityStopping = 2

        fun of(status: Int) = values()[status - 1]
    }
}
