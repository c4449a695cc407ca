package app.work.data

/**
 * Data class, so ids are equal only when both spec id and generation match.
 */
data class WorkGenerationalId(
    val workSpecId: String,
    val generation: Int,
)
