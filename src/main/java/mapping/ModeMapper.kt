package mapping

/**
 * Turns an enum passed as an int (`ordinal + 1`) into its ordinal.
 */
object ModeMapper {
    fun ordinal(i: Int): Int = i - 1
}
