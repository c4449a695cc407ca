/*
 * Decodes a little-endian binary payload from the "data" input into an event type and a list of
 * path points, then acts on the type. A record event builds an Rx chain on the path-history DAO:
 * it counts rows, writes the points, falls back to another action on error, and is bounded by a
 * timeout. A notification event passes the first point to PathPointNotifier under the record
 * manager's lock. The record branch never assigns result itself; doWork returns whatever result
 * holds when subscribe returns, and the PathHistorySubscriber built with this worker has access to
 * it. Dependencies come from the path-history component, after Injector is initialized if needed.
 */
package com.samsung.android.samsungpositioning.presentation.background

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.room.RoomSQLiteQuery
import com.samsung.android.samsungpositioning.domain.model.pathhistory.PathPoint
import common.PathHistoryAction
import dao.PathHistoryQueryCallable
import encoding.decodeBytes
import event.PathEventType
import history.ConsumerWrapper
import app.repository.FunctionWrapper
import app.repository.PathHistoryRepository
import injection.Injector
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import logging.Logger
import mapper.PathHistoryMapper
import app.background.PathHistorySubscriber
import operation.PathHistoryOperation
import record.PathPointNotifier
import record.RecordManager
import update.UpdatePathHistoryUseCase

class PathHistoryWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {
    /**
     * Starts as failure and is returned as is unless the notification branch or a stored batch sets it. Missing or
     * undecodable data leaves it at failure.
     */
    var result: Result = Result.failure()

    private lateinit var pathHistoryMapper: PathHistoryMapper
    private lateinit var updatePathHistoryUseCase: UpdatePathHistoryUseCase
    private lateinit var recordManager: RecordManager
    private lateinit var androidLogger: Logger

    init {
        val appContext = applicationContext
        // The path history component needs the app component to exist first
        if (Injector.appComponent == null) {
            Injector.initialize(appContext)
        }
        val component = Injector.pathHistoryComponent
        pathHistoryMapper = component.pathHistoryMapperProvider.get()
        updatePathHistoryUseCase = UpdatePathHistoryUseCase(component.pathHistoryRepositoryProvider.get())
        val locationComponent = component.locationComponent
        recordManager = locationComponent.recordManagerProvider.get()
        androidLogger = locationComponent.appComponent.androidLogger()

        log().setTag(PathHistoryWorker::class)
    }

    override fun doWork(): Result {
        log().info("doWork")

        // Missing input skips all decoding, and the initial failure is returned.
        val rawData = inputData.getString("data")
        if (rawData != null) {
            // decodeBytes may return null, which also leaves result at failure.
            val bytes = rawData.decodeBytes()
            // Little-endian: type byte, point count, then timestamp, latitude, longitude and accuracy per point
            val pathHistory: Pair<PathEventType, List<PathPoint>>? = if (bytes != null) {
                try {
                    val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
                    // Only the type bytes 0 and 1 are accepted. Any other byte throws and is
                    // caught below, leaving pathHistory null.
                    val typeByte = buffer.get()
                    val type = when (typeByte) {
                        0.toByte() -> PathEventType.PATH_RECORD
                        1.toByte() -> PathEventType.PATH_NOTIFICATION
                        else -> throw IllegalArgumentException(typeByte.toString())
                    }
                    // The count is a signed short. A negative count gives an empty range and so an
                    // empty list, which the notification branch reports as failure.
                    val count = buffer.short
                    val locations = (0 until count).map {
                        // Each point takes 14 bytes: three ints and a short. For example, ints
                        // 1,700,000,000, 750,000 and 2,540,000 with short 25 give timestamp
                        // 1,700,000,000,000, latitude 37.5, longitude 127.0 and accuracy 25.0f.
                        PathPoint(
                            buffer.int * 1_000L,
                            buffer.int / 20_000.0,
                            buffer.int / 20_000.0,
                            buffer.short.toFloat()
                        )
                    }
                    Pair(type, locations)
                } catch (e: BufferUnderflowException) {
                    null
                } catch (e: IllegalArgumentException) {
                    null
                }
            } else {
                null
            }

            if (pathHistory != null) {
                val (type, pathPoints) = pathHistory
                when (type) {
                    PathEventType.PATH_RECORD -> {
                        val useCase = updatePathHistoryUseCase
                        val subscriber = PathHistorySubscriber(this)
                        val completable = if (pathPoints != null) {
                            val repository: PathHistoryRepository = useCase.repository
                            // A null database yields an error Completable instead of the chain,
                            // and the subscriber receives that error.
                            val dao = repository.database?.pathHistoryDao()
                            if (dao != null) {
                                // Counts the existing PathHistory rows with a query that has no
                                // bound arguments; the callable runs it only when the Single is
                                // subscribed.
                                val countQuery = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM PathHistory", 0)
                                val countCallable = PathHistoryQueryCallable(dao, countQuery, 1)
                                val countSingle = Single.fromCallable(countCallable)
                                // flatMapCompletable hands the row count to PathHistoryOperation,
                                // built with the repository, the DAO and the new points, so the
                                // write step runs only after the count succeeds.
                                val afterCountFunction = FunctionWrapper(PathHistoryOperation(repository, dao, pathPoints, 1), 28)
                                val afterCount = countSingle.flatMapCompletable(afterCountFunction)
                                val nextFunction = FunctionWrapper(PathHistoryAction(4, repository, dao), 29)
                                // An error from either the count or the write goes to the
                                // PathHistoryAction built with 4, which supplies the Completable
                                // to continue with.
                                val next = afterCount.onErrorResumeNext(nextFunction)
                                val peekConsumer = ConsumerWrapper(PathHistoryAction(5, repository, pathPoints), 0)
                                // The consumer wrapping PathHistoryAction 5 with the points runs
                                // at subscription time, before any result from the chain arrives.
                                next.doOnSubscribe(peekConsumer)
                            } else {
                                Completable.error(IllegalStateException("database is null"))
                            }
                        } else {
                            Completable.error(IllegalArgumentException("param is null"))
                        }
                        val unit = TimeUnit.SECONDS
                        val scheduler = Schedulers.computation()
                        // The whole chain, including the count query, must finish within
                        // TIMEOUT_SECONDS or the subscriber gets a TimeoutException. The timer
                        // runs on the computation scheduler.
                        completable.timeout(UpdatePathHistoryUseCase.TIMEOUT_SECONDS, unit, scheduler).subscribe(subscriber)
                        useCase.disposables.add(subscriber)
                    }
                    PathEventType.PATH_NOTIFICATION -> {
                        log().info("sendNotification")
                        // Only the first point is used; any further points in a notification
                        // payload are ignored.
                        if (pathPoints.isNotEmpty()) {
                            val point = pathPoints[0]
                            val manager = recordManager
                            val timestamp = point.timestamp
                            val latitude = point.latitude
                            val longitude = point.longitude
                            val accuracy = point.accuracy
                            // The context is held weakly. If it has been cleared, nothing is
                            // notified, but result is still set to success.
                            val context = manager.contextReference.get()
                            if (context != null) {
                                synchronized(manager.lock) {
                                    PathPointNotifier.notify(context, timestamp, latitude, longitude, accuracy)
                                }
                            }
                            result = Result.success()
                        } else {
                            log().error("pathPoints is empty")
                            result = Result.failure()
                        }
                    }
                    else -> Unit
                }
            } else {
                // Logs the raw string and its length for payloads that failed to decode; result
                // stays at failure.
                log().error("path history null, rawData : $rawData , length : ${rawData.length}")
            }
        } else {
            log().error("rawData is null")
        }

        log().info(result.toString())
        return result
    }

    fun log(): Logger {
        return androidLogger
    }
}
