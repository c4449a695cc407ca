package mapper

import positioning.codec.RenraLixRequestParser

/**
 * The cell-DB request parser under the name the download worker uses (map = parseRequest,
 * mapExtended = parseRequestByType).
 */
typealias CellDbReqMapper = RenraLixRequestParser
