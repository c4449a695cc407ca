/*
 * Serializes a RenraLixRespDomain into a little-endian byte array whose body is chosen by the
 * request type it answers. A 9-byte header comes first: response type, the API key or two reserved
 * zeros, rat, sN, and four reserved zeros. It is followed by a fixed block for MIDDLE_REQUEST, a
 * patch list for SMALL_REQUEST and GCI_REQUEST, or nothing for any other type. protocolVersion
 * sets the width of each patch's fcn, and any of the caught buffer or argument failures yields
 * null.
 */
package positioning.codec

import com.samsung.android.samsungpositioning.domain.model.renralix.RenraLixRequestType
import com.samsung.android.samsungpositioning.domain.model.renralix.RenraLixRespDomain
import com.samsung.android.samsungpositioning.domain.model.renralix.RenraLixRespType

import java.nio.BufferOverflowException
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ReadOnlyBufferException

/**
 * DomainObj -> Byte Array
 */
object RenraLixRespEncoder {
    /**
     * Cell DB response binary producer
     *
     * @param renraLixResp, Cell DB response data
     * @return ByteArray
     */
    fun encode(renraLixResp: RenraLixRespDomain, protocolVersion: Int): ByteArray? {
        val responseData = renraLixResp.request

        val outputBuffer = ByteBuffer.allocate(0x80000).order(ByteOrder.LITTLE_ENDIAN)

        val reservedUInt32: ByteArray = byteArrayOf(0x00, 0x00, 0x00, 0x00)
        val reservedUInt16: ByteArray = byteArrayOf(0x00, 0x00)

        try {
            outputBuffer.put(byteArrayOf())

            outputBuffer.put(renraLixResp.rspType.id)

            // Only FROM_SERVER responses fill these two bytes with utcApKey. Other types write
            // zeros, so later offsets stay the same.
            if (renraLixResp.rspType == RenraLixRespType.FROM_SERVER)
                outputBuffer.putShort(renraLixResp.utcApKey.toShort())
            else
                outputBuffer.put(reservedUInt16)

            outputBuffer.put(renraLixResp.rat.idFromCp.toByte())
            outputBuffer.put(renraLixResp.sN.toByte())

            outputBuffer.put(reservedUInt32)

            // MIDDLE_REQUEST writes six reserved zero bytes, uP and a zero patch count, making the
            // whole message 9 + 12 = 21 bytes.
            if (responseData == RenraLixRequestType.MIDDLE_REQUEST) {
                outputBuffer.put(reservedUInt32)
                outputBuffer.put(reservedUInt16)
                outputBuffer.putInt(renraLixResp.uP)
                outputBuffer.putShort(0)
            } else
                if (responseData == RenraLixRequestType.SMALL_REQUEST || responseData == RenraLixRequestType.GCI_REQUEST) {
                    outputBuffer.putInt(renraLixResp.uP)
                    outputBuffer.putShort(renraLixResp.numPatch.toShort())
                    // Each patch takes 17 bytes plus its cell bytes, or 19 when protocolVersion is
                    // above 3: class 1, version 4, lat 2, lon 2, fcn 2 or 4, cell count 2 and
                    // patchLength 4.
                    if (renraLixResp.numPatch > 0)
                        renraLixResp.patchInfoList.forEach {
                            outputBuffer.put(it.patchClass.toByte())
                            outputBuffer.putInt(it.patchVersion)
                            outputBuffer.putShort(it.patchLatIndex.toShort())
                            outputBuffer.putShort(it.patchLonIndex.toShort())

                            // This is the same above-3 threshold the request parser applies to
                            // buildNumberCP. Otherwise only the low 16 bits of fcn are written.
                            if (protocolVersion > 3)
                                outputBuffer.putInt(it.fcn)
                            else
                                outputBuffer.putShort(it.fcn.toShort())

                            // A null cellList, or a cellsSize of 0 or less, writes a zero count
                            // and no cell bytes. Otherwise cellsSize is written as the count, and
                            // the whole cellList array is appended after patchLength.
                            if (it.cellList != null && it.cellsSize > 0)
                                outputBuffer.putShort(it.cellsSize.toShort())
                            else
                                outputBuffer.putShort(0.toShort())

                            outputBuffer.putInt(it.patchLength)
                            if (it.cellList != null && (it.cellsSize > 0))
                                outputBuffer.put(it.cellList)
                        }
                }

            // position equals the bytes written, so copying from index 0 yields exactly the
            // encoded message.
            val bufOffset = outputBuffer.position()
            if (bufOffset > 0) {
                val outputBytes = ByteArray(bufOffset)
                outputBuffer.position(0)
                outputBuffer.get(outputBytes, 0, bufOffset)
                return outputBytes
            }
            return null
        } catch (ex: BufferOverflowException) {
            // Output beyond the 0x80000-byte buffer, like each other caught failure, clears the
            // buffer and returns null instead of throwing.
            outputBuffer.clear()
            return null
        } catch (ex: BufferUnderflowException) {
            outputBuffer.clear()
            return null
        } catch (ex: ReadOnlyBufferException) {
            outputBuffer.clear()
            return null
        } catch (ex: java.lang.IllegalArgumentException) {
            outputBuffer.clear()
            return null
        } catch (ex: IndexOutOfBoundsException) {
            outputBuffer.clear()
            return null
        }
    }

    fun mapToBytes(renraLixResp: RenraLixRespDomain, protocolVersion: Int): ByteArray? = encode(renraLixResp, protocolVersion)
}
