package work

import app.work.data.WorkGenerationalId

typealias Processor = androidx.work.impl.Processor
typealias WorkToken = androidx.work.impl.StartStopToken

/** WorkManager's start/stop tokens by work id. */
interface TokenStore {
    fun tokenFor(id: WorkGenerationalId): WorkToken
    fun remove(workSpecId: String): List<WorkToken>
    fun remove(id: WorkGenerationalId): WorkToken?
    fun contains(id: WorkGenerationalId): Boolean
}
