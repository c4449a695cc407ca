package app.work.data

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.functions.Function

typealias PreferenceEntry = androidx.work.impl.model.Preference

/** The shrunk call order: argument count first. */
fun RoomSQLiteQuery.Companion.acquire(argumentCount: Int, query: String): RoomSQLiteQuery =
    RoomSQLiteQuery.acquire(query, argumentCount)

fun TaskExecutor.execute(task: Runnable) = executeOnTaskThread(task)

/** Inserts WorkManager's preference rows. */
class EntityInserter(private val db: RoomDatabase, private val kind: Int) {
    fun insert(preference: PreferenceEntry) {
        db.openHelper.writableDatabase.execSQL("INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)",
            arrayOf(preference.key, preference.value))
    }
}

/** Combines the outer value with each inner one (RxJava's flatMap with a combiner). */
class ResultCombiner(private val kind: Int, private val combiner: BiFunction<Any, Any, Any>, private val value: Any?) :
    Function<Any, Any> {
    override fun apply(inner: Any): Any = combiner.apply(value!!, inner)
}

/** Styled attributes of a view (appcompat's TintTypedArray). */
class StyledAttributes(val array: TypedArray) {
    fun getColorStateList(index: Int): ColorStateList? = array.getColorStateList(index)

    fun recycle() = array.recycle()

    companion object {
        fun obtain(context: Context, set: AttributeSet?, attrs: IntArray, defStyleAttr: Int, defStyleRes: Int) =
            StyledAttributes(context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes))
    }
}
