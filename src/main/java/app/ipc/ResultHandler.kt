/*
 * Callback whose behavior depends on caseIndex. Index 0 treats its argument as the new
 * subscription and enqueues a PATH_RECORD command status with distance 0. Any other index casts
 * the argument to Throwable and logs it.
 */
package app.ipc

import app.path.PathCommand
import app.path.PathEventType
import io.reactivex.rxjava3.disposables.Disposable

class ResultHandler(private val owner: AppContextHolder, private val caseIndex: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        return when (caseIndex) {
            0 -> {
                p1 as Disposable
                LocationWorkScheduler.sendCommandStatus(
                    owner.context, PathEventType.PATH_RECORD, PathCommand.values()[2], 0
                )
            }
            else -> {
                p1 as Throwable
                owner.logger.error("doOnError $p1")
            }
        }
    }
}
