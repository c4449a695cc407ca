package util

import java.util.Locale

/**
 * The app's one hex decoder and one hex formatter.
 */
object HexConverter {
    /**
     * "0a1B" -> [0x0a, 0x1b]; null when the length is odd or a digit is not hex.
     */
    fun toByteArray(hex: String): ByteArray? {
        if (hex.length % 2 != 0) return null
        val bytes = ByteArray(hex.length / 2)
        for (i in bytes.indices) {
            val high = Character.digit(hex[2 * i], 16)
            val low = Character.digit(hex[2 * i + 1], 16)
            if (high < 0 || low < 0) return null
            bytes[i] = ((high shl 4) or low).toByte()
        }
        return bytes
    }

    /**
     * Four lower-case hex digits at least (450 -> "01c2"), so mcc + mnc keys keep their widths.
     */
    fun format(value: Int): String = String.format(Locale.ROOT, "%04x", value)
}
