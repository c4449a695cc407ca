package app.work.data

import android.content.Context
import android.os.Debug
import android.os.Environment
import android.os.StatFs
import android.view.View
import com.samsung.android.samsungpositioning.data.database.room.PolicyDatabase
import completable.OnErrorComplete
import disposables.Handle
import disposables.Handles
import errors.CombinedException
import functions.Condition
import functions.Mapper
import functions.PairConsumer
import inject.InstanceFactory
import inject.InstanceProvider
import layout.BoundsCallback
import layout.BoundsMatcher
import org.json.JSONException
import org.json.JSONObject
import policy.PolicyStore
import reactive.CompletionObserver
import reactive.OptionalResultObserver
import reactive.ResultObserver
import room.Database
import services.ContextService
import support.LogUtils
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Matcher

/**
 * One class plays several roles chosen by type, and source and target hold that role's objects. A
 * method called from another role fails its cast.
 */
class DeviceStatsProvider : PairConsumer, CompletionObserver, ResultObserver, OptionalResultObserver, InstanceFactory {
    val type: Int
    var source: Any?
    var target: Any?

    constructor(type: Int, source: Any?, target: Any?) {
        this.type = type
        this.source = source
        this.target = target
    }

    constructor(db: Database) {
        this.type = 0
        this.source = db
        this.target = EntityInserter(db, 3)
    }

    constructor() {
        this.type = 3
        this.source = ""
        this.target = ""
    }

    constructor(onErrorComplete: OnErrorComplete, observer: CompletionObserver) {
        this.type = 5
        this.target = onErrorComplete
        this.source = observer
    }

    /**
     * Only the matcher is kept. input is not stored, and target stays null.
     */
    constructor(matcher: Matcher, input: CharSequence) {
        this.type = 2
        this.source = matcher
        this.target = null
    }

    /**
     * The single BoundsMatcher is reused and overwritten for every child that findFocusableView
     * checks.
     */
    constructor(callback: BoundsCallback) {
        this.type = 1
        this.source = callback
        val bounds = BoundsMatcher()
        bounds.flags = 0
        this.target = bounds
    }

    /**
     * Puts into map o the key computed by target and the value computed by source, both from o1.
     * An existing key is overwritten.
     */
    override fun accept(o: Any, o1: Any) {
        val key = (target as Mapper).apply(o1)
        ((o as MutableMap<Any?, Any?>).put(key, (source as Mapper).apply(o1)))
    }

    override fun onSuccess(value: Any) {
        (target as ResultObserver).onSuccess(value)
    }

    /**
     * Type 8 builds a ContextService from the provided Context. Every other type builds a
     * PolicyStore from the provided database.
     */
    override fun get(): Any? = when (type) {
        8 -> {
            val context = (target as InstanceProvider).get() as Context
            ContextService(context)
        }
        else -> {
            val database = (target as InstanceProvider).get() as PolicyDatabase?
            PolicyStore(database)
        }
    }

    override fun onComplete() {
        (source as CompletionObserver).onComplete()
    }

    override fun onError(error: Throwable) {
        when (type) {
            // The predicate decides whether the error becomes completion. If the predicate throws
            // a non-fatal error, both errors go downstream combined.
            5 -> {
                val observer = this.source as CompletionObserver
                val test: Boolean
                try {
                    test = ((target as OnErrorComplete).predicate as Condition).test(error)
                } catch (failure: Throwable) {
                    AppUtils.throwIfFatal(failure)
                    observer.onError(CombinedException(error, failure))
                    return
                }
                if (test) observer.onComplete() else observer.onError(error)
            }
            else -> (target as ResultObserver).onError(error)
        }
    }

    override fun onSubscribe(handle: Handle) {
        when (type) {
            5 -> (source as CompletionObserver).onSubscribe(handle)
            else -> Handles.setOnce(source as AtomicReference<Handle?>, handle)
        }
    }

    companion object {
        /**
         * Sizes are in MiB, because shr 20 divides by 1,048,576. For example, 4096-byte blocks ×
         * 262,144 blocks gives 1024. FREE counts only available blocks. Only JSONException is
         * caught, so StatFs failures propagate.
         */
        fun getStorageInfo(): JSONObject {
            var fs: StatFs
            var dataDirectory: File
            val obj = JSONObject()
            try {
                dataDirectory = Environment.getDataDirectory()
                fs = StatFs(dataDirectory.path)
                val blockSizeLong = fs.blockSizeLong
                val blockCountLong = fs.blockCountLong
                val totalMb = (blockSizeLong * blockCountLong) shr 20
                obj.put("TOTAL", totalMb)
                dataDirectory = Environment.getDataDirectory()
                fs = StatFs(dataDirectory.path)
                val freeStats = fs
                val freeBlockSize = freeStats.blockSizeLong
                val availableBlocks = freeStats.availableBlocksLong
                val freeMb = (availableBlocks * freeBlockSize) shr 20
                obj.put("FREE", freeMb)
            } catch (e: JSONException) {
                LogUtils.logError(e.message)
            }
            return obj
        }

        fun getNativeHeapInfo(): JSONObject {
            // Values are truncated to whole MiB, so anything under 1 MiB reports 0.
            val heapFree = Debug.getNativeHeapFreeSize() shr 20
            val heapSize = Debug.getNativeHeapSize() shr 20
            val heapAllocated = Debug.getNativeHeapAllocatedSize() shr 20
            LogUtils.logStats("[NativeHeap] nativeHeapSize : $heapSize nativeHeapFree : $heapFree nativeHeapAllocatedSize : $heapAllocated")
            val obj = JSONObject()
            try {
                obj.put("HEAP_SIZE", heapSize)
                obj.put("HEAP_FREE", heapFree)
                obj.put("HEAD_ALLOC", heapAllocated)
            } catch (e: JSONException) {
                LogUtils.logError(e.message)
            }
            return obj
        }

        fun getVmMemoryInfo(): JSONObject {
            val runtime = Runtime.getRuntime()
            // Runtime figures are also truncated to whole MiB. MAX is the limit the heap may grow
            // to, not current use.
            val totalMemory = runtime.totalMemory() shr 20
            val freeMemory = runtime.freeMemory() shr 20
            val maxMemory = runtime.maxMemory() shr 20
            LogUtils.logStats("[VM] TotalMemory : $totalMemory FreeMemory : $freeMemory maxMemory : $maxMemory")
            val obj = JSONObject()
            try {
                obj.put("TOTAL", totalMemory)
                obj.put("FREE", freeMemory)
                obj.put("MAX", maxMemory)
            } catch (e: JSONException) {
                LogUtils.logError(e.message)
            }
            return obj
        }
    }

    /**
     * Walks from fromIndex toward toIndex, exclusive, in either direction. The first child
     * matching preferredFlags wins at once. Otherwise the last child matching acceptableFlags is
     * returned, or null if none matches. Zero flags skip their check, and equal indices return
     * null.
     */
    fun findFocusableView(fromIndex: Int, toIndex: Int, preferredFlags: Int, acceptableFlags: Int): View? {
        val callback = (source as BoundsCallback)
        val parentStart = callback.getParentStart()
        val parentEnd: Int = callback.getParentEnd()
        val step = if (toIndex > fromIndex) 1 else -1
        var view: View? = null
        var index = fromIndex
        while (index != toIndex) {
            val child = callback.getChildAt(index)
            val childStart: Int = callback.getChildStart(child)
            val childEnd: Int = callback.getChildEnd(child)
            val bounds = (target as BoundsMatcher)
            bounds.parentStart = parentStart
            bounds.parentEnd = parentEnd
            bounds.childStart = childStart
            bounds.childEnd = childEnd
            if (preferredFlags != 0) {
                bounds.flags = preferredFlags
                if (bounds.matches()) {
                    return child
                }
            }
            if (acceptableFlags != 0) {
                bounds.flags = acceptableFlags
                if (bounds.matches()) {
                    view = child
                }
            }
            index += step
        }
        return view
    }
}
