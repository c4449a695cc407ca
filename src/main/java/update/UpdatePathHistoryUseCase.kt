package update

import app.repository.PathHistoryRepository
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * Stores a batch of path points; PathHistoryWorker builds the chain from [repository] and keeps
 * its subscriber in [disposables].
 */
class UpdatePathHistoryUseCase(val repository: PathHistoryRepository) {
    val disposables = CompositeDisposable()

    companion object {
        /** How long a store may take before its subscriber gets a TimeoutException. */
        const val TIMEOUT_SECONDS = 30L
    }
}
