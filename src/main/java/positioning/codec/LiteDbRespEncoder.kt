/*
 * Serializes a Lite DB request and response into a little-endian byte array: one byte for the
 * request's rat, one for numPlmnDB, then one record per plmnResp entry whose body depends on its
 * responseType. Writes go into a fixed 0x80000-byte buffer, and only the bytes actually written
 * are copied out. Any of the caught buffer or argument exceptions gives a null result instead of
 * propagating. mapToBytes simply forwards to encode.
 */
package positioning.codec

import com.samsung.android.samsungpositioning.domain.model.litedb.LiteDbReqDomain
import com.samsung.android.samsungpositioning.domain.model.litedb.LiteDbRespDomain

import java.nio.BufferOverflowException
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ReadOnlyBufferException

/**
 * DomainObj -> Byte Array
 */
object LiteDbRespEncoder {
    /**
     * Lite DB binary producer
     *
     * @param liteDbReq, Lite DB request data
     * @param liteDbResp, Lite DB response data
     * @return Lite DB binary
     */
    fun encode(liteDbReq: LiteDbReqDomain, liteDbResp: LiteDbRespDomain): ByteArray? {

        val outputBuffer = ByteBuffer.allocate(0x80000).order(ByteOrder.LITTLE_ENDIAN)

        try {
            outputBuffer.put(byteArrayOf())
            outputBuffer.put(liteDbReq.rat.toByte())
            // The count byte comes from numPlmnDB, while the loop below writes every entry in
            // plmnResp. toByte keeps only the low 8 bits, so 300 would be written as 44.
            outputBuffer.put(liteDbResp.numPlmnDB.toByte())
            liteDbResp.plmnResp.forEach {
                outputBuffer.putShort(it.mcc.toShort())
                outputBuffer.putShort(it.mnc.toShort())
                outputBuffer.putInt(it.dbVersion)

                // expiryDate is present only when cpVersion exceeds 2. That makes the PLMN header
                // 9 bytes (mcc 2, mnc 2, dbVersion 4, responseType 1), or 13 bytes with it.
                if (liteDbResp.cpVersion > 2)
                    outputBuffer.putInt(it.expiryDate)

                outputBuffer.put(it.responseType.toByte())

                // Type 0 writes area records only, 9 bytes each. Types 1 and 2 follow each area
                // with its eNB entries, 4 bytes each. Any other type writes nothing after the
                // responseType byte.
                when (it.responseType) {
                    0 -> {
                        outputBuffer.putShort(it.numAreaInfo.toShort())
                        it.areaInfo.forEach { areaInfo ->
                            outputBuffer.putShort(areaInfo.areaCode.toShort())
                            outputBuffer.putShort(areaInfo.areaLatIndex.toShort())
                            outputBuffer.putShort(areaInfo.areaLonIndex.toShort())
                            outputBuffer.put(areaInfo.areaClass.toByte())
                            // The eNB count is written even for type 0, where the entries
                            // themselves are left out.
                            outputBuffer.putShort(areaInfo.numEnbInfo.toShort())
                        }
                    }
                    1, 2 -> {
                        outputBuffer.putShort(it.numAreaInfo.toShort())
                        it.areaInfo.forEach { areaInfo ->
                            outputBuffer.putShort(areaInfo.areaCode.toShort())
                            outputBuffer.putShort(areaInfo.areaLatIndex.toShort())
                            outputBuffer.putShort(areaInfo.areaLonIndex.toShort())
                            outputBuffer.put(areaInfo.areaClass.toByte())
                            outputBuffer.putShort(areaInfo.numEnbInfo.toShort())
                            // For example, one area with three eNBs takes 9 + 3 × 4 = 21 bytes.
                            areaInfo.enbInfo.forEach { enbInfo ->
                                outputBuffer.putShort(enbInfo.enbId.toShort())
                                // Each diff is cut to one byte, so only its low 8 bits survive.
                                outputBuffer.put(enbInfo.enbLatIndexDiff.toByte())
                                outputBuffer.put(enbInfo.enbLonIndexDiff.toByte())
                            }
                        }
                    }
                }
            }

            // position equals the number of bytes written. Copying from index 0 therefore yields
            // exactly the encoded record.
            val bufOffset = outputBuffer.position()
            if (bufOffset > 0) {
                val outputBytes = ByteArray(bufOffset)
                outputBuffer.position(0)
                outputBuffer.get(outputBytes, 0, bufOffset)
                return outputBytes
            }
            return null
        } catch (ex: BufferOverflowException) {
            outputBuffer.clear()
            return null
        } catch (ex: ReadOnlyBufferException) {
            outputBuffer.clear()
            return null
        } catch (ex: IllegalArgumentException) {
            outputBuffer.clear()
            return null
        } catch (ex: BufferUnderflowException) {
            outputBuffer.clear()
            return null
        } catch (ex: IndexOutOfBoundsException) {
            outputBuffer.clear()
            return null
        }
    }

    fun mapToBytes(liteDbReq: LiteDbReqDomain, liteDbResp: LiteDbRespDomain): ByteArray? = encode(liteDbReq, liteDbResp)
}
