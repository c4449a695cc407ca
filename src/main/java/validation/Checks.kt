package validation

typealias Checks = java.util.Objects
