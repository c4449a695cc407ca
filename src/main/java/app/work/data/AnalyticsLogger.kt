package app.work.data

import analytics.AnalyticsClient
import analytics.Configuration
import analytics.LogDbHelper
import analytics.LogEntry
import analytics.LogSender
import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import androidx.work.impl.WorkDatabase
import compat.Formats
import disposables.Handle
import disposables.Handles
import executor.AnalyticsTask
import functions.Mapper
import helpers.Utilities
import inject.InstanceFactory
import inject.InstanceProvider
import reactive.CompletionObserver
import reactive.ObservableStream
import reactive.Source
import reactive.TaskScheduler
import room.BoundQuery
import room.Database
import services.DefaultService
import storage.LocalStore
import support.LogUtils
import tasks.StopWorkTask
import tasks.TaskExecutor
import validation.Checks
import values.TimedValue
import work.Processor
import work.WorkToken
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * One class plays several roles chosen by type, and queue and store hold that role's objects. Each
 * method casts them and fails when called from another role.
 */
class AnalyticsLogger : AnalyticsTask, Mapper, CompletionObserver, InstanceFactory {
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

    /**
     * Every construction ensures the logs_v2 table exists, then deletes its rows with a timestamp
     * of 5 or less.
     */
    constructor(context: Context) {
        this.type = 2
        val helper = LogDbHelper(context, "SamsungAnalytics.db", null, 1)
        this.type = 2
        this.queue = LinkedBlockingQueue<LogEntry>()
        this.store = helper
        (this.store as LogDbHelper).writableDatabase.execSQL("CREATE TABLE IF NOT EXISTS logs_v2 (_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, logtype TEXT, data TEXT)")
        (this.store as LogDbHelper).writableDatabase.delete("logs_v2", "timestamp <= 5", null)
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

    override fun onFinish(): Int = 0

    /**
     * Type 4 pairs the value with the current time in the TimeUnit held in store. Other types run
     * store's selector and observe the result on queue's scheduler. A null selector result throws.
     */
    override fun apply(value: Any): Any = when (type) {
        4 -> {
            val unit = this.store as TimeUnit
            val time = (queue as TaskScheduler).now(unit)
            TimedValue(value, time, unit)
        }
        else -> {
            val observable = value as ObservableStream
            val result = (store as Mapper).apply(observable)
            Checks.requireNonNull(result, "The selector returned a null ObservableSource")
            ObservableStream.wrap(result as Source).observeOn(queue as TaskScheduler)
        }
    }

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

    override fun onSubscribe(handle: Handle) {
        Handles.setOnce(store as AtomicReference<Handle?>, handle)
    }

    /**
     * Clears and refills the shared queue, so a previous result is lost. A logtype of "dvc" maps
     * to 1 and any other value to 2.
     */
    fun queryLogs(sql: String): LinkedBlockingQueue<LogEntry> {
        val entries = queue as LinkedBlockingQueue<LogEntry>
        entries.clear()
        val cursor = (store as LogDbHelper).readableDatabase.rawQuery(sql, null)
        while (cursor.moveToNext()) {
            val entry = LogEntry()
            entry.id = cursor.getString(cursor.getColumnIndex("_id"))
            entry.data = cursor.getString(cursor.getColumnIndex("data"))
            entry.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"))
            entry.type = if (cursor.getString(cursor.getColumnIndex("logtype")).equals("dvc")) 1 else 2
            entries.add(entry)
        }
        cursor.close()
        return entries
    }

    /**
     * Returns without sending when the client is disabled or the map is null or empty.
     */
    override fun run() {
        val client = queue as AnalyticsClient
        if (!AnalyticsClient.isEnabled(client)) {
            return
        }
        val context = client.context as Context
        val recentVersion = if (710000000 <= AppUtils.versionCode(context)) 1 else 0
        val configuration = client.configuration as Configuration
        val logs = store as MutableMap<String?, String?>?
        if (recentVersion == 0) {
            if (!configuration.userAgreement.isAgreed()) {
                LogUtils.log("user do not agree")
                return
            }
            logs?.remove("pd")
            logs?.remove("ps")
        }

        if (logs == null || logs.isEmpty()) {
            LogUtils.log("Failure to send Logs : No data")
            return
        }

        if (LogSender.mode < 2) {
            if (TextUtils.isEmpty(null)) {
                LogUtils.log("did is empty")
                return
            }
        }

        // A "pp" map is stored, not sent. Each entry goes to SAProperties, an empty value removes
        // its key, and the properties are then synced.
        if ("pp" == logs["t"]) {
            logs.remove("t")
            val sharedPreferences = context.getSharedPreferences("SAProperties", 0)
            for (mutableEntry in logs.entries) {
                if (TextUtils.isEmpty(mutableEntry.value)) {
                    sharedPreferences.edit().remove(mutableEntry.key).apply()
                } else {
                    sharedPreferences.edit().putString(mutableEntry.key, mutableEntry.value).apply()
                }
            }
            AppUtils.syncProperties(context, configuration)
            return
        }
        if ("ev" == logs["t"]) {
            val eventType = logs["et"]
            if (eventType != null) {
                if (eventType == 10.toString() || eventType == 11.toString()) {
                    val guid = context.getSharedPreferences("SAProperties", 0).getString("guid", "")
                    if (!TextUtils.isEmpty(guid)) {
                        val dimensions = logs["cd"]
                        val hashMap: MutableMap<String?, String?> = if (TextUtils.isEmpty(dimensions)) HashMap() else {
                            val parsed = HashMap<String?, String?>()
                            for (pair in dimensions!!.split("\u0004".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                                val parts = pair.split("\u0005".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                if (parts.size > 1) {
                                    parsed[parts[0]] = parts[1]
                                }
                            }
                            parsed
                        }
                        hashMap["guid"] = guid
                        logs["cd"] = AppUtils.encode(Utilities.joinMap(hashMap), 2)
                    }
                }
            }
        }
        // Every map that reaches here, including events without a guid, is sent with the current
        // LogSender mode.
        val mode = LogSender.mode
        LogSender.getInstance(client.application as Application, mode, configuration).send(logs)
        return
    }

    /**
     * Returns null both when the key has no row and when its long_value is null.
     */
    fun readLong(key: String): Long? {
        val query = BoundQuery.acquire(1, "SELECT long_value FROM Preference where `key`=?")
        query.bindString(1, key)
        val db = store as Database
        db.assertNotMainThread()
        val cursor: Cursor = Utilities.query(db, query, false)
        try {
            return if (cursor.moveToFirst() && !cursor.isNull(0)) {
                cursor.getLong(0)
            } else null
        } finally {
            cursor.close()
            query.release()
        }
    }

    fun insertLog(entry: LogEntry) {
        val writableDatabase: SQLiteDatabase = (store as LogDbHelper).writableDatabase
        val contentValues = ContentValues()
        contentValues.put("timestamp", entry.timestamp)
        contentValues.put("data", entry.data)
        // The logtype column stores the name from Formats.logTypeName, not the numeric type.
        contentValues.put("logtype", Formats.logTypeName(entry.type))
        writableDatabase.insert("logs_v2", null, contentValues)
    }

    /**
     * The insert commits only if it returns normally. An exception reaches endTransaction without
     * the success mark, and the insert is rolled back.
     */
    fun runInTransaction(preference: PreferenceEntry) {
        val db = store as Database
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
     * The stop task runs on the work executor, not on the caller's thread.
     */
    fun enqueueWork(workSpecId: WorkToken, reason: Int) {
        val task = StopWorkTask(store as Processor, workSpecId, false, reason)
        (queue as TaskExecutor).execute(task)
    }
}
