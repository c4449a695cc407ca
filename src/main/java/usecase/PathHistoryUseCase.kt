package usecase

import android.database.Cursor
import app.ipc.AppContextHolder
import app.ipc.ResultHandler
import app.repository.PathHistoryRepository
import com.samsung.android.samsungpositioning.domain.model.pathhistory.PathHistoryQuery
import io.reactivex.rxjava3.core.Single

/**
 * A provider query: each subscription first asks the modem for a PATH_RECORD update
 * (ResultHandler kind 0), and an error is logged (kind 1).
 */
class PathHistoryUseCase(
    private val appContextHolder: AppContextHolder,
    private val repository: PathHistoryRepository
) {
    fun execute(query: PathHistoryQuery): Single<Cursor> {
        return repository.query(query)
            .doOnSubscribe { ResultHandler(appContextHolder, 0)(it) }
            .doOnError { ResultHandler(appContextHolder, 1)(it) }
    }
}
