/*
 * Exposes path history to other apps as a read-only content provider. onCreate builds a
 * CellComponent from the application context and takes the path history use case and two loggers
 * from it. query then passes the selection, its arguments and the sort order to that use case and
 * waits for a Cursor. Insert, update and delete return null or 0. Query progress is published on a
 * StateSubject shared through the companion object: it is set to QUERYING on entry to query and
 * back to NOT_QUERYING on each handled path.
 */
package com.samsung.android.samsungpositioning.presentation

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Binder
import android.util.Log
import com.samsung.android.samsungpositioning.domain.model.pathhistory.PathHistoryQuery
import app.di.CellComponent
import app.renralix.patch.DatabaseFactory
import injection.ComponentHolder
import logging.Logger
import reactive.StateSubject
import positioning.service.QueryState
import usecase.PathHistoryUseCase
import app.ipc.EventLogger

class PathHistoryProvider : ContentProvider() {
    /**
     * All three fields are assigned only in onCreate. If injection fails they stay unassigned, and
     * reading them throws UninitializedPropertyAccessException.
     */
    lateinit var getPathHistoryUseCase: PathHistoryUseCase
    lateinit var androidLogger: Logger
    lateinit var samsungAnalyticsLogger: EventLogger

    override fun onCreate(): Boolean {
        val cellComponent = context?.let {
            CellComponent(
                ComponentHolder.createDataComponent(it.applicationContext),
                DatabaseFactory(),
                DatabaseFactory()
            )
        }
        // context is null when no Context is attached to the provider. Returning false reports a
        // failed start, and the platform Log with TAG is used because androidLogger is not yet
        // assigned.
        if (cellComponent == null) {
            Log.e(TAG, "Injection failed")
            return false
        }
        getPathHistoryUseCase = PathHistoryUseCase(
            cellComponent.appContextHolderProvider.get(),
            cellComponent.pathHistoryRepositoryProvider.get()
        )
        val dataComponent = cellComponent.dataComponent
        androidLogger = dataComponent.appComponent.androidLogger()
        samsungAnalyticsLogger = dataComponent.appComponent.eventLoggerProvider.get()
        androidLogger.assignLocationHelper(PathHistoryProvider::class)
        androidLogger.info("@onCreate")
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        orderBy: String?
    ): Cursor? {
        // Locking on the provider instance makes queries run one at a time, so a second caller
        // waits until the first use case finishes and the QUERYING/NOT_QUERYING updates of two
        // calls cannot interleave.
        synchronized(this) {
            queryStateSubject.onNext(QueryState.QUERYING)

            // This is the uid of the process making this IPC call; it is logged and also sent as
            // an analytics event under "PathHistory".
            val callingUid = Binder.getCallingUid()
            androidLogger.info("@query - uid: $callingUid")
            androidLogger.debug("#projection: ${projection?.contentToString()}" +
                    " #selection: $selection #selectionArgs: ${selectionArgs?.contentToString()}" +
                    " #orderBy : $orderBy")

            samsungAnalyticsLogger.logEvent(mapOf("Query" to "uid $callingUid"), "PathHistory")

            // Only a non-null selection reaches the use case. With a null selection the method
            // logs, resets the state and returns null without running a query.
            if (selection != null) {
                var cursor: Cursor? = null
                try {
                    // blockingGet() blocks this thread until the use case finishes. A result that is not a
                    // Cursor throws ClassCastException, which the RuntimeException handler below
                    // catches.
                    val result = getPathHistoryUseCase.execute(
                        PathHistoryQuery(selection, selectionArgs, orderBy)
                    ).blockingGet() as Cursor
                    androidLogger.info("cursor count ${result.count}")
                    queryStateSubject.onNext(QueryState.NOT_QUERYING)
                    cursor = result
                } catch (e: RuntimeException) {
                    androidLogger.error("RuntimeException: ${e.message}")
                    queryStateSubject.onNext(QueryState.NOT_QUERYING)
                }
                // cursor stays null when the use case throws, so callers get null both for a
                // failed query and for a missing selection.
                return cursor
            }
            androidLogger.error("selection shouldn't be null")
            queryStateSubject.onNext(QueryState.NOT_QUERYING)
        }
        return null
    }

    // We don't allow inserting
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    // We don't allow updating
    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int = 0

    // We don't allow deleting
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    /**
     * No MIME type is reported for any URI.
     */
    override fun getType(uri: Uri): String? = null

    override fun shutdown() {}

    companion object {
        /**
         * Used only where androidLogger may not be available yet, such as the injection failure in
         * onCreate.
         */
        val TAG = "[SPOS]${PathHistoryProvider::class.simpleName}"
        /**
         * Shared by every instance of the provider; it starts as NOT_QUERYING before any query
         * runs.
         */
        val queryStateSubject = StateSubject(QueryState.NOT_QUERYING)
    }
}
