/*
 * Packs a list of remote cell records into one little-endian byte array, writing each cell's
 * fields in a fixed order into a single fixed-capacity ByteBuffer. It then copies out only the
 * bytes actually written. Each record holds identifiers, a list of points written only when
 * extendedIndex is 4, and two coverage blocks that are zero-filled when absent.
 */
package com.samsung.android.samsungpositioning.data.mapper.renralix

import com.samsung.android.samsungpositioning.data.model.celldbresp.remote.Cell

import java.nio.BufferOverflowException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ReadOnlyBufferException

class CellRemoteToLocal {

    /**
     * Fixed size of the output buffer. A batch whose packed size exceeds it yields an empty array
     * instead of a partial one.
     */
    private val CELL_BYTE_DATA_CAPACITY = 524288 // bytes

    fun mapToLocal(cellList: List<Cell>): ByteArray {
        // An empty input and an overflowing one both return an empty array, so callers cannot tell
        // them apart from the result.
        if (cellList.isEmpty()) return byteArrayOf()

        try {
            val cellDataBuffer = ByteBuffer.allocate(CELL_BYTE_DATA_CAPACITY).order(ByteOrder.LITTLE_ENDIAN)
            var indexByteSize: Int

            // Each cell is a 4-byte cid, 2-byte pcid, 2-byte lac and 1-byte extendedIndex, then
            // optional points, then 18 coverage bytes. A cell with extendedIndex 4 and two points
            // takes 9 + 1 + 2×5 + 18 = 38 bytes; any other cell takes 27.
            cellList.forEach { cell ->
                cellDataBuffer.putInt(cell.cid)
                cellDataBuffer.putShort(cell.pcid.toShort())
                cellDataBuffer.putShort(cell.lac.toShort())
                indexByteSize = cell.extendedIndex

                cellDataBuffer.put(indexByteSize.toByte())

                if (indexByteSize == 4) {
                    val tpsSize = cell.tps.size
                    // The point count is stored in one byte, so only its low 8 bits are kept.
                    cellDataBuffer.put(tpsSize.toByte())
                    cell.tps.forEach { tp ->
                        cellDataBuffer.putShort(tp.tpLonIndex.toShort())
                        cellDataBuffer.putShort(tp.tpLatIndex.toShort())
                        cellDataBuffer.put(tp.cellAccuracy.toByte())
                    }
                }

                val nCoverage = cell.nCoverage
                if (nCoverage != null) {
                    cellDataBuffer.putShort(nCoverage.innerCoLonIndex.toShort())
                    cellDataBuffer.putShort(nCoverage.innerCoLatIndex.toShort())
                    cellDataBuffer.put(nCoverage.innerCorrIndex.toByte())
                    cellDataBuffer.putShort(nCoverage.innerStdDevLonIndex.toShort())
                    cellDataBuffer.putShort(nCoverage.innerStdDevLatIndex.toShort())
                    cellDataBuffer.putShort(nCoverage.outerCoLonIndex.toShort())
                    cellDataBuffer.putShort(nCoverage.outerCoLatIndex.toShort())
                    cellDataBuffer.put(nCoverage.outerCorrIndex.toByte())
                    cellDataBuffer.putShort(nCoverage.outerStdDevLonIndex.toShort())
                    cellDataBuffer.putShort(nCoverage.outerStdDevLatIndex.toShort())
                } else {
                    // The zeros have the same 18-byte shape as a present coverage block, so every
                    // cell ends with a coverage section of the same length.
                    cellDataBuffer.putShort(0)
                    cellDataBuffer.putShort(0)
                    cellDataBuffer.put(0)
                    cellDataBuffer.putShort(0)
                    cellDataBuffer.putShort(0)

                    cellDataBuffer.putShort(0)
                    cellDataBuffer.putShort(0)
                    cellDataBuffer.put(0)
                    cellDataBuffer.putShort(0)
                    cellDataBuffer.putShort(0)
                }
            }

            // position() is the number of bytes written, and rewinding to 0 lets get copy exactly
            // that prefix.
            val ret = ByteArray(cellDataBuffer.position())
            cellDataBuffer.position(0)
            cellDataBuffer.get(ret, 0, ret.size)

            return ret
        } catch (e: BufferOverflowException) {
            return byteArrayOf()
        } catch (e: ReadOnlyBufferException) {

            return byteArrayOf()
        }
    }
}
