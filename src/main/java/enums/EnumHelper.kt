package enums

object EnumHelper {
    /** The hash of an enum stored as its int (ordinal + 1). */
    fun ordinalHash(value: Int): Int = value.hashCode()
}
