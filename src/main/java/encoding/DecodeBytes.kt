package encoding

import util.HexConverter

/**
 * The app's one hex decoder: null when the string is not hex.
 */
fun String.decodeBytes(): ByteArray? = HexConverter.toByteArray(this)
