package app.background

import androidx.work.ListenableWorker.Result
import com.samsung.android.samsungpositioning.presentation.background.PathHistoryWorker
import io.reactivex.rxjava3.observers.DisposableCompletableObserver

/**
 * Ends the worker's store chain: a stored batch makes the work succeed, an error is logged and
 * leaves the result at failure.
 */
class PathHistorySubscriber(private val worker: PathHistoryWorker) : DisposableCompletableObserver() {
    override fun onComplete() {
        worker.log().info("onComplete")
        worker.result = Result.success()
    }

    override fun onError(e: Throwable) {
        worker.log().error("onError $e")
    }
}
