package mapper

/**
 * Fetched by both download workers, never called.
 */
object CommonDbMapper
