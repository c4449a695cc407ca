package mapping

/**
 * The shrinker's enum ints are `ordinal + 1`.
 */
object ModeMapper {
    fun ordinal(i: Int): Int = i - 1

    /** Name of a service status (1 enabled, 2 disabled). */
    fun m(status: Int): String = when (status) {
        1 -> "ENABLED"
        2 -> "DISABLED"
        else -> status.toString()
    }
}
