package mapper

import com.samsung.android.samsungpositioning.domain.model.litedb.LiteDbReqDomain
import com.samsung.android.samsungpositioning.domain.model.litedb.PlmnReqDomain
import util.HexConverter

import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Hex string -> LiteDbReqDomain. Little-endian, in the order of LiteDbReqDomain's fields:
 * rat u8, mode u8, latency u8, cpVer i32, numPlmn u8,
 *   numPlmn x (dbVersion i32, mcc u16, mnc u16, requestType u8, numArea u8, numArea x areaCode u16),
 * policyMcc u16, policyMnc u16, policyVer i32.
 * apVer, model and apkVer are the AP's own and keep their defaults.
 */
object LiteDbReqMapper {
    fun map(rawData: String?): LiteDbReqDomain {
        requireNotNull(rawData) { "rawData is null" }
        val rawArr = HexConverter.toByteArray(rawData)
            ?: throw IllegalArgumentException("Cannot convert to ByteArray")

        try {
            val buffer = ByteBuffer.wrap(rawArr).order(ByteOrder.LITTLE_ENDIAN)
            val rat = buffer.get().toInt() and 0xFF
            val mode = buffer.get().toInt() and 0xFF
            val latency = buffer.get().toInt() and 0xFF
            val cpVer = buffer.int
            val numPlmn = buffer.get().toInt() and 0xFF

            val plmnReq = ArrayList<PlmnReqDomain>()
            for (i in 0 until numPlmn) {
                val dbVersion = buffer.int
                val mcc = buffer.short.toUShort().toInt()
                val mnc = buffer.short.toUShort().toInt()
                val requestType = buffer.get().toInt() and 0xFF
                val numArea = buffer.get().toInt() and 0xFF
                val areaList = List(numArea) { buffer.short.toUShort().toInt() }
                plmnReq.add(PlmnReqDomain(dbVersion, mcc, mnc, requestType, areaList))
            }

            val policyMcc = buffer.short.toUShort().toInt()
            val policyMnc = buffer.short.toUShort().toInt()
            val policyVer = buffer.int

            return LiteDbReqDomain(
                rat = rat,
                mode = mode,
                latency = latency,
                cpVer = cpVer,
                plmnReq = plmnReq,
                policyMcc = policyMcc,
                policyMnc = policyMnc,
                policyVer = policyVer
            )
        } catch (e: BufferUnderflowException) {
            throw IllegalArgumentException(e.message)
        }
    }
}
