package app.work.data

/**
 * A row linking the work [workSpecId] to the work [prerequisiteId] that it depends on.
 */
class Dependency(
    val workSpecId: String?,
    val prerequisiteId: String,
)
