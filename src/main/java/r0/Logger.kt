package r0

typealias Logger = logging.Logger
