package H0

// The Room query helper (util.NumberRadixUtil) under the name the cell DAO imports.
typealias NumberRadixUtil = util.NumberRadixUtil
