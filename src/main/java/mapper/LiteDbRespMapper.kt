package mapper

import positioning.codec.LiteDbRespEncoder

/**
 * The lite-DB response encoder under the name the download worker uses (mapToBytes = encode).
 */
typealias LiteDbRespMapper = LiteDbRespEncoder
