package common

import app.repository.PathHistoryRepository
import io.reactivex.rxjava3.core.Completable

/**
 * The store chain's side steps: kind 4 logs a failed store and passes the error on (its [value] is
 * the DAO); kind 5 logs, on subscribe, how many points (its [value]) are stored.
 */
class PathHistoryAction(
    private val kind: Int,
    private val repository: PathHistoryRepository,
    private val value: Any?
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            4 -> {
                repository.logger.error("insert failed: $p1")
                Completable.error(p1 as Throwable)
            }
            else -> {
                repository.logger.info("insert ${(value as List<*>).size} points")
            }
        }
    }
}
