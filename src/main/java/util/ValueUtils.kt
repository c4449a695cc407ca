package util

object ValueUtils {
    /** The non-null check of an enum passed as `ordinal + 1` (0 is null). */
    fun checkMode(mode: Int, name: String) {
        if (mode == 0) throw NullPointerException("Parameter specified as non-null is null: $name")
    }

    fun formatSize(size: Int, prefix: String) = prefix + size

    fun withPrefix(value: Int, prefix: String) = formatSize(value, prefix)
}
