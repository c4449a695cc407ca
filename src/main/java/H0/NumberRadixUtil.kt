package H0

// androidx.room's DBUtil.query under its shrunk name (one object, util.NumberRadixUtil).
typealias NumberRadixUtil = util.NumberRadixUtil
