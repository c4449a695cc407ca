/*
 * Turns a hex string into an android Location by reading records of tag, length, one skipped byte
 * and a four-byte little-endian value. Tags 0x01, 0x02 and 0x06 fill latitude, longitude and
 * accuracy. Any other tag, or any length other than 4, throws IllegalArgumentException. A repeated
 * tag overwrites the earlier value.
 */
package positioning.codec

import android.location.Location
import android.os.SystemClock

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

object HexLocationParser {
    fun parseLocation(rawData: String): Location {
        val location = Location("example")

        val outputStream = ByteArrayOutputStream()

        // Each pair of characters becomes one byte, so the length must be even. An odd length
        // makes substring throw, and a non-hex pair makes parseInt throw NumberFormatException.
        for (i in 0 until rawData.length step 2) {
            val byteStr = rawData.substring(i, i + 2)
            outputStream.write(Integer.parseInt(byteStr, 16))
        }

        val buffer = ByteBuffer.wrap(outputStream.toByteArray())

        while (buffer.hasRemaining()) {
            var outBuffer: ByteBuffer
            val fieldTag = buffer.get()

            if (fieldTag == 0x01.toByte() || fieldTag == 0x02.toByte() || fieldTag == 0x06.toByte()) {
                val fieldLen = buffer.get()

                if (fieldLen == 0x04.toByte()) {
                    buffer.position(buffer.position() + 1) // Skip one byte
                    val inputBuffer = ByteArray(fieldLen.toInt())
                    buffer.get(inputBuffer, 0, fieldLen.toInt()) // 4 bytes

                    // Correction for endianness
                    outBuffer = ByteBuffer.allocate(fieldLen.toInt())
                    outBuffer.order(ByteOrder.BIG_ENDIAN)
                    // Reversing the bytes and reading them big-endian decodes the value as
                    // little-endian. For example, 10 27 00 00 becomes 0x00002710, which is 10000,
                    // giving a latitude of 10000 / 20000.0 = 0.5.
                    for (i in inputBuffer.lastIndex downTo 0) {
                        outBuffer.put(inputBuffer[i])
                    }
                    outBuffer.rewind() // Reset buffer for reading from Beginning

                    when (fieldTag) {
                        0x01.toByte() // 01: latitude
                        -> location.latitude = (outBuffer.int / 20000.0)
                        0x02.toByte() // 02: longitude
                        -> location.longitude = (outBuffer.int / 20000.0)
                        0x06.toByte() // 06: accuracy
                        -> location.accuracy = outBuffer.int.toFloat()
                    }
                } else {
                    throw IllegalArgumentException("abnormal location data")
                }
            } else {
                throw IllegalArgumentException("unregistered tag")
            }
        }

        // Both timestamps record when parsing ran, not anything in the data. An empty string
        // yields a Location with only these set.
        location.time = System.currentTimeMillis()
        location.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()

        return location
    }
}
