package A

typealias ValueUtils = util.ValueUtils
