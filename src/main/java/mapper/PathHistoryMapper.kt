package mapper

/**
 * Provided to PathHistoryWorker by the path history component; the worker decodes the points
 * itself (PathHistoryWorker.doWork), so this holds no members.
 */
class PathHistoryMapper
