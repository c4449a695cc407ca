package mapping

/**
 * The shrinker's enum ints are `ordinal + 1`.
 */
object ModeMapper {
    fun ordinal(i: Int): Int = i - 1
}
