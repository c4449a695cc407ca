/*
 * Describes one patch by class, version, grid indexes, fcn, optional channel, length and an
 * optional raw cell byte list. Equality and hashing are written by hand so that two instances
 * holding equal cell bytes in different arrays match.
 */
package com.samsung.android.samsungpositioning.domain.model.renralix

data class PatchInfoDomain (
    val uP: Int,
    val patchClass: Int,
    val patchVersion: Int,
    val patchLatIndex: Int,
    val patchLonIndex: Int,
    val fcn: Int,
    val channel: Int? = null,
    val patchLength: Int,
    val cellList: ByteArray? = null,
    val cellsSize: Int = 0
) {
    // The array is compared by content, not by reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PatchInfoDomain

        if (uP != other.uP) return false
        if (patchClass != other.patchClass) return false
        if (patchVersion != other.patchVersion) return false
        if (patchLatIndex != other.patchLatIndex) return false
        if (patchLonIndex != other.patchLonIndex) return false
        if (fcn != other.fcn) return false
        if (channel != other.channel) return false
        if (patchLength != other.patchLength) return false
        // Two null lists count as equal, and a null list never equals a non-null one.
        if (cellList != null) {
            if (other.cellList == null) return false
            if (!cellList.contentEquals(other.cellList)) return false
        } else if (other.cellList != null) return false
        return cellsSize == other.cellsSize
    }

    override fun hashCode(): Int {
        var result = uP
        result = 31 * result + patchClass
        result = 31 * result + patchVersion
        result = 31 * result + patchLatIndex
        result = 31 * result + patchLonIndex
        result = 31 * result + fcn
        // A null channel hashes as 0, the same as channel 0. This only adds a collision, since
        // equals still tells them apart.
        result = 31 * result + (channel ?: 0)
        result = 31 * result + patchLength
        // contentHashCode keeps the hash consistent with the content-based equals, so equal bytes
        // in distinct arrays give equal hashes.
        result = 31 * result + (cellList?.contentHashCode() ?: 0)
        result = 31 * result + cellsSize
        return result
    }
}
