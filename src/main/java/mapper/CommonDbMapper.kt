package mapper

/**
 * Mapper that both download workers fetch from the app graph.
 */
object CommonDbMapper
