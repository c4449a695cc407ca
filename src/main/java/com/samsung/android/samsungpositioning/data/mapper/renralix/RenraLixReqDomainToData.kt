/*
 * Builds outgoing request data from a domain request and stamps it with the current time. One
 * epoch-seconds value supplies both encKey and utcKey, and utcKey masks each patch's lat/lon
 * indices. Every patch also gets a hex key built from rat, fcn and the patch's index position.
 */
package com.samsung.android.samsungpositioning.data.mapper.renralix

import com.samsung.android.samsungpositioning.data.model.celldbreq.RenraLixReqData
import com.samsung.android.samsungpositioning.data.model.celldbreq.PatchData
import com.samsung.android.samsungpositioning.domain.model.renralix.RenraLixReqDomain
import com.samsung.android.samsungpositioning.domain.model.renralix.PatchDomain
import com.samsung.android.samsungpositioning.domain.model.renralix.RatType

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

class RenraLixReqDomainToData {

    /**
     * Splits each index into a block of 9, a third within that block and a remainder of 3. For
     * lonIndex 100 and latIndex 50: block is 5×2000+11 = 10011, reduced is 1×3+0 = 3 and real is
     * 2×3+1 = 7. With rat 1 and fcn 0 the key is 01 00000000 0000271b 03 07, without spaces.
     */
    private fun generatePatchKey(rat: Int, patchCP: PatchDomain): String {
        val LATLON_343_BLOCK = 9

        val lonBlock = patchCP.lonIndex / LATLON_343_BLOCK // lonIndex - 343 block
        val latBlock = patchCP.latIndex / LATLON_343_BLOCK // latIndex - 343 block

        val block = latBlock * 2000 + lonBlock // Data block
        val lonReduced = patchCP.lonIndex % LATLON_343_BLOCK / 3 // lonIndex - 9 block
        val latReduced = patchCP.latIndex % LATLON_343_BLOCK / 3  // latIndex - 9 block

        val reduced = latReduced * 3 + lonReduced // 9 block

        val lonReal = patchCP.lonIndex  % 3
        val latReal = patchCP.latIndex  % 3

        val real = latReal * 3 + lonReal //3 block //index field
        return java.lang.String.format(
            "%02x%08x%08x%02x%02x",
            rat,
            patchCP.patchFcn,
            block,
            reduced,
            real
        )
    }

    /**
     * Shifts tac into bits 16 and up, xors it with the seconds value and keeps the low 32 bits.
     * For example, utcTime 0x6500ABCD with tac 0x12 gives 0x6512ABCD.
     */
    private fun getEncKey(utcTime: Long, tac: Int): Long {
        return (utcTime xor ((tac shl 16).toLong())) and 0xFFFFFFFFL
    }

    /**
     * Keeps the low 16 bits of the seconds value, so 0x6500ABCD gives 0xABCD.
     */
    private fun getUtcKey(utcTime: Long): Int {
        return (utcTime and 0x000000000000FFFFL).toInt()
    }

    private fun mapPatchListToData(utcKey: Int, rat: RatType, it: List<PatchDomain>) = it.map {
        mapPatchToData(utcKey, rat.idFromAp, it)
    }

    /**
     * Passes each index both masked with utcKey and unmasked. Xoring a masked index with the same
     * utcKey restores it: 50 xor 0xABCD = 0xABFF, and 0xABFF xor 0xABCD = 50.
     */
    private fun mapPatchToData(utcKey: Int, rat: Int, it: PatchDomain) = PatchData(
        it.patchVersion,
        it.latIndex xor utcKey,
        it.lonIndex xor utcKey,
        it.patchFcn,
        it.latIndex,
        it.lonIndex,
        generatePatchKey(rat, it)
    )

    fun mapToData(renraLixReqDomain: RenraLixReqDomain): RenraLixReqData {
        // Read once so that encKey, utcKey and every masked patch index come from the same second.
        val utc = (System.currentTimeMillis() / 1000)
        val utcKey = getUtcKey(utc)
        // Separate clock read in GMT. date is the year followed by two-digit month (+1 because
        // Calendar months start at 0), day, hour and minute, parsed as a Long.
        val calendar = GregorianCalendar(TimeZone.getTimeZone("GMT"))

        return RenraLixReqData(
            sN = renraLixReqDomain.sN,
            model = renraLixReqDomain.model,
            apkVer = renraLixReqDomain.apkVer,
            reqType = renraLixReqDomain.reqType.id,
            mcc = renraLixReqDomain.mcc,
            mnc = renraLixReqDomain.mnc,
            apVer = renraLixReqDomain.apVer,
            cpVer = renraLixReqDomain.cpVer,
            policyVer = renraLixReqDomain.policyVer,
            tac = renraLixReqDomain.tac,
            encKey = getEncKey(utc, renraLixReqDomain.tac),
            utcKey = utcKey,
            gci = renraLixReqDomain.gci,
            pci = renraLixReqDomain.pci,
            fcn = renraLixReqDomain.fcn,
            request = renraLixReqDomain.request,
            rat = renraLixReqDomain.rat,
            mode = renraLixReqDomain.mode,
            date = String.format(
                Locale.ROOT,
                "%d%02d%02d%02d%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)
            ).toLong(),
            isWifiJob = renraLixReqDomain.isWifiJob,
            ipcVer = renraLixReqDomain.ipcVer,
            patchList = mapPatchListToData(utcKey, renraLixReqDomain.rat, renraLixReqDomain.patchList)
        )
    }

}
