package J0

/**
 * androidx.room's StringUtil under its shrunk name.
 */
object QueryBuilderUtil {
    fun appendPlaceholders(builder: StringBuilder, count: Int) = androidx.room.util.appendPlaceholders(builder, count)
}
