/*
 * Forwards events and builds objects for whichever role its constructor picks, with source and
 * target holding that role's collaborators. accept fills a map with a key and a value both derived
 * from the same input. onSuccess and onError forward to target, and onComplete forwards to source.
 * get builds a service or store from target's provider, and the Room constructor pairs the
 * database with an EntityInserter.
 */
package app.work.data

import android.content.Context
import androidx.room.RoomDatabase
import com.samsung.android.samsungpositioning.data.database.room.PolicyDatabase
import disposables.Handle
import disposables.Handles
import functions.Mapper
import functions.PairConsumer
import inject.InstanceFactory
import inject.InstanceProvider
import policy.PolicyStore
import reactive.CompletionObserver
import reactive.OptionalResultObserver
import reactive.ResultObserver
import services.ContextService
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Matcher

class DeviceStatsProvider : PairConsumer, CompletionObserver, ResultObserver, OptionalResultObserver, InstanceFactory {
    val type: Int
    var source: Any?
    var target: Any?

    constructor(type: Int, source: Any?, target: Any?) {
        this.type = type
        this.source = source
        this.target = target
    }

    constructor(db: RoomDatabase) {
        this.type = 0
        this.source = db
        this.target = EntityInserter(db, 3)
    }

    constructor() {
        this.type = 3
        this.source = ""
        this.target = ""
    }

    constructor(matcher: Matcher, input: CharSequence) {
        this.type = 2
        this.source = matcher
        this.target = null
    }

    /**
     * Both mappers read the second argument: target yields the key and source the value, and put
     * replaces any earlier entry with an equal key.
     */
    override fun accept(o: Any, o1: Any) {
        val key = (target as Mapper).apply(o1)
        ((o as MutableMap<Any?, Any?>).put(key, (source as Mapper).apply(o1)))
    }

    override fun onSuccess(value: Any) {
        (target as ResultObserver).onSuccess(value)
    }

    /**
     * Type 8 wraps the provided Context in a ContextService; every other type wraps a possibly
     * null PolicyDatabase in a PolicyStore.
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

    /**
     * Completion goes to source while errors go to target, so the two fields must each hold the
     * matching observer.
     */
    override fun onComplete() {
        (source as CompletionObserver).onComplete()
    }

    override fun onError(error: Throwable) {
        (target as ResultObserver).onError(error)
    }

    override fun onSubscribe(handle: Handle) {
        Handles.setOnce(source as AtomicReference<Handle?>, handle)
    }
}
