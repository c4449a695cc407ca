package J0

/**
 * Builds the placeholder lists of IN queries (androidx.room's StringUtil).
 */
object QueryBuilderUtil {
    fun appendPlaceholders(builder: StringBuilder, count: Int) = androidx.room.util.appendPlaceholders(builder, count)
}
