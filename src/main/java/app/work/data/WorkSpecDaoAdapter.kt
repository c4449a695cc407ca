package app.work.data

import android.content.Context
import android.content.res.TypedArray
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.widget.ImageView
import compat.ImageTint
import di.LogService
import disposables.HandleSet
import functions.BiMapper
import functions.Mapper
import app.repository.PathHistoryRepository
import helpers.Utilities
import inject.InstanceFactory
import inject.InstanceProvider
import logging.AndroidLogger
import operators.MappedObservable
import reactive.Source
import res.DrawableLoader
import res.Styleable
import room.BoundQuery
import room.Database
import room.TokenRegistry
import sqlite.Program
import sqlite.Query
import storage.LocalStore
import support.LogUtils
import tint.TintSpec
import validation.Checks
import widget.DrawableHelper
import widget.DrawableTinter
import work.TokenStore
import work.WorkToken

/**
 * Shared implementation of several small roles; [type] tells which role an instance plays.
 */
class WorkSpecDaoAdapter : Query, TokenStore, Mapper, InstanceFactory {
    /**
     * Each constructor sets type, and the methods cast primary and secondary to what that role
     * stored there, so a method called on an instance of another role throws ClassCastException.
     */
    var type: Int
    var primary: Any? = null
    var secondary: Any? = null

    constructor() {
        type = 4
    }

    constructor(type: Int, primary: Any?, secondary: Any?) {
        this.type = type
        this.primary = primary
        this.secondary = secondary
    }

    constructor(pathHistoryRepository: PathHistoryRepository) {
        type = 7
        primary = HandleSet(0)
        secondary = pathHistoryRepository
    }

    constructor(db: Database) {
        type = 0
        primary = db
        secondary = EntityInserter(db, 0)
    }

    constructor(query: String, args: Array<Any?>?) {
        type = 2
        primary = query
        secondary = args
    }

    constructor(query: String) : this(query, null)

    constructor(view: ImageView) {
        type = 5
        primary = view
    }

    constructor(tokens: TokenRegistry) {
        type = 3
        primary = tokens
        // Lock guarding every access to the wrapped tokens
        secondary = Any()
    }

    /**
     * All four TokenStore calls hold the lock made by the TokenRegistry constructor. Other roles
     * leave secondary null or of another type, so these calls fail there.
     */
    override fun tokenFor(id: WorkGenerationalId): WorkToken {
        return synchronized(secondary!!) {
            (primary as TokenStore).tokenFor(id)
        }
    }

    override fun apply(value: Any): Any {
        // The mapper must return a non-null Source. A null result fails this check before the
        // cast.
        val result = (secondary as Mapper).apply(value)
        Checks.requireNonNull(result, "The mapper returned a null ObservableSource")
        val source = result as Source
        return MappedObservable(source, ResultCombiner(5, primary as BiMapper, value), 3)
    }

    override fun bindTo(program: Program) {
        // Binds the arguments stored by the query constructor, which are null when built from the
        // SQL string alone.
        LogUtils.bindArgs(program, secondary as Array<Any?>?)
    }

    override fun remove(workSpecId: String): List<WorkToken> {
        return synchronized(secondary!!) {
            (primary as TokenStore).remove(workSpecId)
        }
    }

    override fun remove(id: WorkGenerationalId): WorkToken? {
        return synchronized(secondary!!) {
            (primary as TokenStore).remove(id)
        }
    }

    override fun contains(id: WorkGenerationalId): Boolean {
        return synchronized(secondary!!) {
            (primary as TokenStore).contains(id)
        }
    }

    /**
     * Tints only when both a drawable and a TintSpec are present. A view without a drawable is
     * left untouched.
     */
    fun applyImageTint() {
        val view = primary as ImageView
        val drawable: Drawable? = view.drawable
        if (drawable != null) {
            // Touches the shared empty bounds; the value is unused
            val rect = DrawableHelper.emptyRect
        }
        if (drawable != null) {
            val tint = secondary as TintSpec?
            if (tint != null) {
                DrawableTinter.tintDrawable(drawable, tint, view.drawableState)
            }
        }
    }

    fun getDependentWorkIds(prerequisiteId: String): ArrayList<String?> {
        // Takes a single bound argument at index 1. A prerequisite with no dependents gives an
        // empty list, not null.
        val query = BoundQuery.acquire(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?")
        query.bindString(1, prerequisiteId)
        val db = primary as Database
        db.assertNotMainThread()
        val cursor: Cursor = Utilities.query(db, query, false)
        try {
            // The cursor count sizes the list so it never grows while rows are read.
            val list = ArrayList<String?>(cursor.count)
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0))
            }
            return list
        } finally {
            // Closing the cursor and releasing the query happen in finally, so both run even when
            // reading a row throws.
            cursor.close()
            query.release()
        }
    }

    /**
     * Type 8 builds a LocalStore from the provided Context. Every other type builds a LogService
     * from the provided logger.
     */
    override fun get(): Any? = when (type) {
        8 -> {
            val context = (secondary as InstanceProvider).get() as Context
            LocalStore(context)
        }
        else -> {
            val logger = (secondary as InstanceProvider).get() as AndroidLogger
            LogService(logger)
        }
    }

    fun loadFromAttributes(defStyleAttr: Int) {
        val view = primary as ImageView
        val attributes = StyledAttributes.obtain(view.context, null, Styleable.imageView, defStyleAttr, 0)
        try {
            var drawable: Drawable? = view.drawable
            val array = attributes.array as TypedArray
            // A drawable already set on the view wins. The attribute at index 1 is used only when
            // none is set, and -1 marks it absent.
            if (drawable == null) {
                val resourceId = array.getResourceId(1, -1)
                if (resourceId != -1) {
                    drawable = DrawableLoader.getDrawable(view.context, resourceId)
                    if (drawable != null) {
                        view.setImageDrawable(drawable)
                    }
                }
            }
            if (drawable != null) {
                // Touches the shared empty bounds; the value is unused
                val rect = DrawableHelper.emptyRect
            }
            // Tint list (index 2) and tint mode (index 3) are applied only when the attribute is
            // present, so the view keeps its defaults otherwise.
            if (array.hasValue(2)) {
                ImageTint.setTintList(view, attributes.getColorStateList(2))
            }
            if (array.hasValue(3)) {
                ImageTint.setTintMode(view, DrawableHelper.parseTintMode(array.getInt(3, -1), null))
            }
        } finally {
            // Recycled in finally so the attributes are returned even if loading or tinting
            // throws.
            attributes.recycle()
        }
    }

    /**
     * Returns the query string stored by the query constructors.
     */
    override val sql: String get() = primary as String

    override val argCount: Int get() = (secondary as Array<Any?>?)?.size ?: 0
}
