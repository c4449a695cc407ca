package app.work.data

/**
 * Ties one generation of a work spec to a system id.
 */
data class SystemIdInfo(
    val workSpecId: String,
    val generation: Int,
    val systemId: Int,
)
