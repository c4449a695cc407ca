package mapper

import positioning.codec.RenraLixRespEncoder

/**
 * The cell-DB response encoder under the name the download worker uses (mapToBytes = encode).
 */
typealias CellDbRespMapper = RenraLixRespEncoder
