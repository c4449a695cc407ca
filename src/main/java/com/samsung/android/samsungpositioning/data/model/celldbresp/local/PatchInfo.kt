/*
 * Holds one locally stored cell-database patch: integer keys and indexes, a nullable channel and
 * rat, and the patch's cells as raw bytes with their size. Equality and hashing are written by
 * hand so that two instances whose byte arrays hold the same contents count as equal.
 */
package com.samsung.android.samsungpositioning.data.model.celldbresp.local

data class PatchInfo(
    val patchKey: String,
    val patchClass: Int,
    val fcn: Int,
    val channel: Int?,
    val uP: Int,
    val patchVersion: Int,
    var patchLatIndex: Int,
    var patchLonIndex: Int,
    val patchLength: Int,
    val updated: Boolean,
    val rat: Int?,
    val cellsByte: ByteArray,
    val cellsSize: Int
) {
    // Compares the byte array by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Also rejects null, because null's javaClass is null.
        if (javaClass != other?.javaClass) return false

        other as PatchInfo

        if (patchKey != other.patchKey) return false
        if (patchClass != other.patchClass) return false
        if (fcn != other.fcn) return false
        if (channel != other.channel) return false
        if (uP != other.uP) return false
        if (patchVersion != other.patchVersion) return false
        if (patchLatIndex != other.patchLatIndex) return false
        if (patchLonIndex != other.patchLonIndex) return false
        if (patchLength != other.patchLength) return false
        if (updated != other.updated) return false
        if (rat != other.rat) return false
        if (!cellsByte.contentEquals(other.cellsByte)) return false
        return cellsSize == other.cellsSize
    }

    override fun hashCode(): Int {
        var result = patchKey.hashCode()
        result = 31 * result + patchClass
        result = 31 * result + fcn
        // A null channel adds 0, so null and 0 hash alike while equals still tells them apart; rat
        // below is treated the same way.
        result = 31 * result + (channel ?: 0)
        result = 31 * result + uP
        result = 31 * result + patchVersion
        // patchLatIndex and patchLonIndex are var and feed the hash, so they must not change while
        // the object is a key in a hash-based set or map.
        result = 31 * result + patchLatIndex
        result = 31 * result + patchLonIndex
        result = 31 * result + patchLength
        result = 31 * result + updated.hashCode()
        result = 31 * result + (rat ?: 0)
        // Hashes the array by content to match contentEquals in equals.
        result = 31 * result + cellsByte.contentHashCode()
        result = 31 * result + cellsSize
        return result
    }
}
