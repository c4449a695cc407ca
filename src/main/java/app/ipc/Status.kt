package app.ipc

/**
 * Service status as StatusStore.getServiceStatus returns it: 1 enabled, 2 disabled (`ordinal + 1`).
 */
enum class Status {
    ENABLED,
    DISABLED;

    companion object {
        const val SERVICE_ENABLED = 1
        const val SERVICE_DISABLED = 2

        fun of(status: Int) = values()[status - 1]
    }
}
