/*
 * Shortcuts into WorkManager internals: running a task on its task thread, and writing Preference
 * rows keyed by their key.
 */
package app.work.data

import androidx.room.RoomDatabase
import androidx.work.impl.utils.taskexecutor.TaskExecutor

typealias PreferenceEntry = androidx.work.impl.model.Preference

fun TaskExecutor.execute(task: Runnable) = executeOnTaskThread(task)

/** Inserts WorkManager's preference rows. */
class EntityInserter(private val db: RoomDatabase, private val kind: Int) {
    fun insert(preference: PreferenceEntry) {
        // INSERT OR REPLACE overwrites any row that already has this key; kind is not read.
        db.openHelper.writableDatabase.execSQL("INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)",
            arrayOf(preference.key, preference.value))
    }
}
