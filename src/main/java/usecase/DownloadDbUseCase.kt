package usecase

import net.ConnectivityUtility

/**
 * What both download repositories (cell DB, lite DB) answer: the response to one request, given
 * to onResult on the calling thread.
 */
interface DbRepository<Q, R> {
    fun download(request: Q, onResult: (R) -> Unit)
}

class DownloadDbUseCase(private val repository: DbRepository<*, *>, connectivityUtility: ConnectivityUtility) {
    fun <Q, R> execute(onResult: (R) -> Unit, request: Q) {
        @Suppress("UNCHECKED_CAST")
        (repository as DbRepository<Q, R>).download(request, onResult)
    }
}
