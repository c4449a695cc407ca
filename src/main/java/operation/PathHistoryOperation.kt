package operation

import app.renralix.patch.PathHistoryDao
import app.repository.PathHistoryRepository
import com.samsung.android.samsungpositioning.domain.model.pathhistory.PathPoint
import io.reactivex.rxjava3.core.Completable

/**
 * Given the current row count, stores [points] and deletes the oldest rows beyond [MAX_ROWS], in one
 * transaction. [kind] names the caller's operation and is not read.
 */
class PathHistoryOperation(
    private val repository: PathHistoryRepository,
    private val dao: PathHistoryDao,
    private val points: List<PathPoint>,
    kind: Int
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val count = p1 as Int
        val rows = repository.pathPointMapper.mapToData(points)
        return Completable.fromAction {
            dao.database.runInTransaction {
                val excess = count + rows.size - MAX_ROWS
                if (excess > 0) {
                    dao.deleteOldest(excess)
                }
                dao.insert(rows)
            }
        }
    }

    companion object {
        /** The most points the path history keeps. */
        const val MAX_ROWS = 10_000
    }
}
