/*
 * Decodes hex-encoded requests into RenraLixReqDomain objects using two little-endian layouts.
 * parseRequest reads a layout carrying a scale byte, a server request type and two more bytes, and
 * derives the request kind from them. parseRequestByType reads a shorter layout where the kind is
 * given directly and the server request type is derived from it. In both, buildNumberCP chooses
 * 4-byte or 2-byte fields for the model ID and each patch's fcn. Both turn null, unconvertible or
 * short input into IllegalArgumentException.
 */
package positioning.codec

import com.samsung.android.samsungpositioning.domain.model.renralix.RenraLixReqDomain
import com.samsung.android.samsungpositioning.domain.model.renralix.RenraLixRequestType
import com.samsung.android.samsungpositioning.domain.model.renralix.PatchDomain
import com.samsung.android.samsungpositioning.domain.model.renralix.RatType
import com.samsung.android.samsungpositioning.domain.model.renralix.RequestNetworkType
import com.samsung.android.samsungpositioning.domain.model.renralix.RequestTypeToServer
import util.HexConverter

import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Hex string -> DomainObj
 */
object RenraLixRequestParser {
    /**
     * The first 27 bytes run up to cdbUp. After that come modelID (2 or 4 bytes), a one-byte patch
     * count, and 10 or 12 bytes per patch. For example, buildNumberCP 4 with two patches needs 32
     * + 24 = 56 bytes, which is 112 hex characters.
     */
    fun parseRequest(rawData: String?): RenraLixReqDomain {
        // A null string fails here before any decoding. A null result from HexConverter is turned
        // into the same exception type.
        requireNotNull(rawData) { "rawData is null" }
        val rawArr = HexConverter.toByteArray(rawData)
            ?: throw IllegalArgumentException("Cannot convert to ByteArray")

        try {
            // Little-endian order means each multi-byte field starts with its least significant
            // byte, so 05 00 00 00 read as buildNumberCP gives 5.
            val buffer = ByteBuffer.wrap(rawArr).order(ByteOrder.LITTLE_ENDIAN)
            val rat = buffer.get()
            val rnt = buffer.get()
            val reqType = buffer.get()
            val buildNumberCdb = buffer.int
            val buildNumberCP = buffer.int
            // The byte is sign-extended, so 0xFF becomes -1 rather than 255.
            val utcApKey = buffer.get().toInt()
            val cdbReqTypeToServer = RequestTypeToServer.idToRequestTypeToServer(buffer.get().toInt())
            val glpSv = buffer.get()
            val msfSv = buffer.get()
            val latIndex = buffer.short
            val lonIndex = buffer.short
            // The value is read as unsigned, so FF FF gives 65535 instead of -1.
            val eNodeBCnt = buffer.short.toUShort().toInt()

            // Masking with 0xFFFFFFFFL keeps all 32 bits unsigned in a Long, so FF FF FF FF
            // becomes 4294967295.
            val enbId = buffer.int.toLong().and(0xFFFFFFFFL)

            val cdbUp = buffer.short
            // A buildNumberCP above 3 selects a 4-byte signed model ID. A value of 3 or below,
            // including negatives, selects a 2-byte unsigned one, which shifts every later offset
            // by two bytes.
            val modelID: Int = if (buildNumberCP > 3) {
                buffer.int
            } else {
                buffer.short.toUShort().toInt()
            }

            val patchList = ArrayList<PatchDomain>()
            // The count is masked to 0..255, so a count byte of 0x80 means 128 patches, not a
            // negative count that would skip the loop.
            val numPatch = buffer.get().toInt() and 0xFF

            for (i in 0 until numPatch) {
                val patchClass = buffer.int
                val patchLatIndex = buffer.short
                val patchLonIndex = buffer.short
                // This uses the same buildNumberCP threshold as modelID, so each patch is 12 bytes
                // when the value is above 3 and 10 bytes otherwise.
                val fcn: Int = if (buildNumberCP > 3) {
                    buffer.int
                } else {
                    buffer.short.toUShort().toInt()
                }

                val patchItem = PatchDomain(patchClass.toLong(), patchLatIndex.toInt(), patchLonIndex.toInt(), fcn)
                patchList.add(patchItem)
            }

            val reqCdbType: RenraLixRequestType

            // LARGE_BY_RANGE with reqType 0 gives MIDDLE_REQUEST, and with any other reqType gives
            // LARGE_REQUEST. Any other server type gives SMALL_REQUEST when at least one patch was
            // read, and GCI_REQUEST when none was.
            if (cdbReqTypeToServer == RequestTypeToServer.LARGE_BY_RANGE) {
                reqCdbType = if (reqType == 0.toByte())
                    RenraLixRequestType.MIDDLE_REQUEST
                else
                    RenraLixRequestType.LARGE_REQUEST
            } else {
                if (numPatch > 0)
                    reqCdbType = RenraLixRequestType.SMALL_REQUEST
                else
                    reqCdbType = RenraLixRequestType.GCI_REQUEST
            }

            // Values are passed by the constructor's parameter names: latIndex becomes mcc,
            // lonIndex becomes mnc, eNodeBCnt becomes tac, glpSv becomes dbType and msfSv becomes
            // patchClass. Only GCI_REQUEST also passes enbId as gci, cdbUp as pci and modelID as
            // fcn. The other kinds leave those to the constructor's defaults.
            return if (reqCdbType == RenraLixRequestType.GCI_REQUEST)
                RenraLixReqDomain(
                    utcApKey,
                    ipcVer = 1,
                    rat = RatType.fromCp(rat.toInt()),
                    mode = RequestNetworkType.idToRequestNetworkType(rnt.toInt()),
                    scale = reqType.toInt(),
                    policyVer = buildNumberCdb,
                    cpVer = buildNumberCP,
                    reqType = cdbReqTypeToServer,
                    dbType = glpSv.toInt(),
                    patchClass = msfSv.toInt(),
                    mcc = latIndex.toInt(),
                    mnc = lonIndex.toInt(),
                    tac = eNodeBCnt,
                    gci = enbId,
                    pci = cdbUp.toInt(),
                    fcn = modelID,
                    request = reqCdbType,
                    numPatch = numPatch,
                    patchList = patchList
                )
            else
                RenraLixReqDomain(
                    utcApKey,
                    ipcVer = 1,
                    rat = RatType.fromCp(rat.toInt()),
                    mode = RequestNetworkType.idToRequestNetworkType(rnt.toInt()),
                    scale = reqType.toInt(),
                    policyVer = buildNumberCdb,
                    cpVer = buildNumberCP,
                    reqType = cdbReqTypeToServer,
                    dbType = glpSv.toInt(),
                    patchClass = msfSv.toInt(),
                    mcc = latIndex.toInt(),
                    mnc = lonIndex.toInt(),
                    tac = eNodeBCnt,
                    request = reqCdbType,
                    numPatch = numPatch,
                    patchList = patchList
                )
        } catch (e: BufferUnderflowException) {
            // Input shorter than the layout requires surfaces as IllegalArgumentException carrying
            // the underflow's message. This is the same type used for null or unconvertible input.
            throw IllegalArgumentException(e.message)
        }
    }

    /**
     * Hexadecimal to Obj.
     *
     * @param rawData, Hexadecimal string.
     * @return RenraLixReqDomain
     */
    fun parseRequestByType(rawData: String?): RenraLixReqDomain {
        // This layout has no server request type, glpSv or msfSv bytes, so it is 24 bytes up to
        // cdbUp. modelID, the patch count and the patches follow, sized as in parseRequest. For
        // example, buildNumberCP 2 with no patches needs 27 bytes.
        requireNotNull(rawData) { "rawData is null" }
        val rawArr = HexConverter.toByteArray(rawData)
            ?: throw IllegalArgumentException("Cannot convert to ByteArray")

        try {
            val buffer = ByteBuffer.wrap(rawArr).order(ByteOrder.LITTLE_ENDIAN)

            val rat = buffer.get()
            val rnt = buffer.get()
            // The third byte names the request kind directly, instead of the kind being derived
            // from reqType and the patch count.
            val cdbRequestType = RenraLixRequestType.idToRenraLixRequestType(buffer.get().toInt())
            val buildNumberCdb = buffer.int
            val buildNumberCP = buffer.int
            val utcApKey = buffer.get().toInt()
            val latIndex = buffer.short
            val lonIndex = buffer.short
            val eNodeBCnt = buffer.short.toUShort().toInt()

            val enbId = buffer.int.toLong().and(0xFFFFFFFFL)

            val cdbUp = buffer.short

            val modelID: Int = if (buildNumberCP > 3) {
                buffer.int
            } else {
                buffer.short.toUShort().toInt()
            }

            val patchList = ArrayList<PatchDomain>()
            val numPatch = buffer.get().toInt() and 0xFF

            for (i in 0 until numPatch) {
                val patchClass = buffer.int
                val patchLatIndex = buffer.short
                val patchLonIndex = buffer.short
                val fcn: Int = if (buildNumberCP > 3) {
                    buffer.int
                } else {
                    buffer.short.toUShort().toInt()
                }

                val patchItem = PatchDomain(patchClass.toLong(), patchLatIndex.toInt(), patchLonIndex.toInt(), fcn)
                patchList.add(patchItem)
            }

            // POLICY_REQUEST maps to POLICY, LARGE and MIDDLE map to LARGE_BY_RANGE, GCI and SMALL
            // map to NORMAL, and anything else maps to UNKNOWN.
            val utcReqType = when (cdbRequestType) {
                RenraLixRequestType.POLICY_REQUEST -> RequestTypeToServer.POLICY
                RenraLixRequestType.LARGE_REQUEST, RenraLixRequestType.MIDDLE_REQUEST -> RequestTypeToServer.LARGE_BY_RANGE
                RenraLixRequestType.GCI_REQUEST, RenraLixRequestType.SMALL_REQUEST -> RequestTypeToServer.NORMAL
                else -> RequestTypeToServer.UNKNOWN
            }

            // ipcVer is 2 here, and scale, dbType and patchClass are not passed. As in
            // parseRequest, only GCI_REQUEST also passes gci, pci and fcn.
            return if (cdbRequestType == RenraLixRequestType.GCI_REQUEST)
                RenraLixReqDomain(
                    utcApKey,
                    ipcVer = 2,
                    rat = RatType.fromCp(rat.toInt()),
                    mode = RequestNetworkType.idToRequestNetworkType(rnt.toInt()),
                    policyVer = buildNumberCdb,
                    cpVer = buildNumberCP,
                    reqType = utcReqType,
                    mcc = latIndex.toInt(),
                    mnc = lonIndex.toInt(),
                    tac = eNodeBCnt,
                    gci = enbId,
                    pci = cdbUp.toInt(),
                    fcn = modelID,
                    request = cdbRequestType,
                    numPatch = numPatch,
                    patchList = patchList
                )
            else
                RenraLixReqDomain(
                    utcApKey,
                    ipcVer = 2,
                    rat = RatType.fromCp(rat.toInt()),
                    mode = RequestNetworkType.idToRequestNetworkType(rnt.toInt()),
                    policyVer = buildNumberCdb,
                    cpVer = buildNumberCP,
                    reqType = utcReqType,
                    mcc = latIndex.toInt(),
                    mnc = lonIndex.toInt(),
                    tac = eNodeBCnt,
                    request = cdbRequestType,
                    numPatch = numPatch,
                    patchList = patchList
                )
        } catch (e: BufferUnderflowException) {
            throw IllegalArgumentException(e.message)
        }
    }

    /**
     * map reads the first layout, and mapExtended reads the second.
     */
    fun map(rawData: String?): RenraLixReqDomain = parseRequest(rawData)

    fun mapExtended(rawData: String?): RenraLixReqDomain = parseRequestByType(rawData)
}
