package support

import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteProgram

object LogUtils {
    fun bindArgs(program: SupportSQLiteProgram, args: Array<Any?>?) = SimpleSQLiteQuery.bind(program, args)
}
