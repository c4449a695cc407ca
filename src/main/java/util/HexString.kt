package util

/**
 * Same formatter as HexConverter.format.
 */
fun Int.toHexString(): String = HexConverter.format(this)
