package app.repository

import android.database.Cursor
import com.samsung.android.samsungpositioning.data.database.room.PathHistoryDatabase
import com.samsung.android.samsungpositioning.data.mapper.PathHistoryQueryMapper
import com.samsung.android.samsungpositioning.data.mapper.PathPointDomainToDataMapper
import com.samsung.android.samsungpositioning.domain.model.pathhistory.PathHistoryQuery
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import logging.Logger

/**
 * The stored path: queries for the provider; PathHistoryWorker writes through [database] with
 * [pathPointMapper]. A null [database] (no key) fails every call.
 */
class PathHistoryRepository(
    val logger: Logger,
    val database: PathHistoryDatabase?,
    val pathPointMapper: PathPointDomainToDataMapper,
    private val pathHistoryQueryMapper: PathHistoryQueryMapper
) {
    init {
        logger.setTag(PathHistoryRepository::class)
    }

    /**
     * Runs the query with its selection args bound, on the subscribing thread.
     */
    fun query(query: PathHistoryQuery): Single<Cursor> {
        val dao = database?.pathHistoryDao()
            ?: return Single.error(IllegalStateException("database is null"))
        val sql = pathHistoryQueryMapper.mapToData(query)
        return Single.fromCallable { dao.query(sql, query.selectionArgs) }
    }
}

/**
 * An RxJava [Function] returning the CompletableSource that [block] makes; [kind] names the caller's
 * wrapper and is not read.
 */
class FunctionWrapper(private val block: (Any?) -> Any?, kind: Int) : Function<Any, CompletableSource> {
    override fun apply(t: Any): CompletableSource = block(t) as CompletableSource
}
