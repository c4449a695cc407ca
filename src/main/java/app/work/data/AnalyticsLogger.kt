/*
 * Plays one of several roles picked by its constructor, with the untyped fields store and queue
 * holding that role's collaborators: a forwarding completion observer, a Context-based factory, a
 * Room preference reader and writer, or a stop-work submitter. Each method casts these fields, so
 * it works only on an instance whose constructor filled them for its role.
 */
package app.work.data

import android.content.Context
import android.database.Cursor
import androidx.work.impl.WorkDatabase
import disposables.Handle
import disposables.Handles
import inject.InstanceFactory
import inject.InstanceProvider
import reactive.CompletionObserver
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import services.DefaultService
import storage.LocalStore
import tasks.StopWorkTask
import tasks.TaskExecutor
import work.Processor
import work.WorkToken
import java.util.concurrent.atomic.AtomicReference

class AnalyticsLogger : CompletionObserver, InstanceFactory {
    var type: Int
    val queue: Any?
    val store: Any?

    constructor(type: Int, queue: Any?, store: Any?) {
        this.type = type
        this.queue = queue
        this.store = store
    }

    constructor(store: Any?, queue: Any?, type: Int, flag: Boolean) {
        this.type = type
        this.store = store
        this.queue = queue
    }

    constructor(database: WorkDatabase) {
        this.type = 0
        this.store = database
        this.queue = EntityInserter(database, 1)
    }

    constructor(processor: Processor, workTaskExecutor: TaskExecutor) {
        this.type = 3
        this.store = processor
        this.queue = workTaskExecutor
    }

    /**
     * Type 8 returns a new DefaultService; every other type builds a LocalStore from the Context
     * supplied by the provider in queue.
     */
    override fun get(): Any? = when (type) {
        8 -> {
            val context = (queue as InstanceProvider).get() as Context
            DefaultService()
        }
        else -> {
            val context = (queue as InstanceProvider).get() as Context
            LocalStore(context)
        }
    }

    override fun onComplete() {
        (queue as CompletionObserver).onComplete()
    }

    override fun onError(error: Throwable) {
        (queue as CompletionObserver).onError(error)
    }

    /**
     * store must be the AtomicReference that setOnce fills.
     */
    override fun onSubscribe(handle: Handle) {
        Handles.setOnce(store as AtomicReference<Handle?>, handle)
    }

    /**
     * Returns null when no row matches the key or long_value is NULL; the finally block closes the
     * cursor and releases the pooled query on every path.
     */
    fun readLong(key: String): Long? {
        val query = RoomSQLiteQuery.acquire("SELECT long_value FROM Preference where `key`=?", 1)
        query.bindString(1, key)
        val db = store as RoomDatabase
        db.assertNotMainThread()
        val cursor: Cursor = androidx.room.util.query(db, query, false, null)
        try {
            return if (cursor.moveToFirst() && !cursor.isNull(0)) {
                cursor.getLong(0)
            } else null
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * endTransaction commits only after setTransactionSuccessful has run, so an exception from the
     * EntityInserter rolls the insert back.
     */
    fun runInTransaction(preference: PreferenceEntry) {
        val db = store as RoomDatabase
        db.assertNotMainThread()
        db.beginTransaction()
        try {
            (queue as EntityInserter).insert(preference)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Runs a StopWorkTask for the token and reason against the Processor in store, on the executor
     * held in queue.
     */
    fun enqueueWork(workSpecId: WorkToken, reason: Int) {
        val task = StopWorkTask(store as Processor, workSpecId, false, reason)
        (queue as TaskExecutor).execute(task)
    }
}
