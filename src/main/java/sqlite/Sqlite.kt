/*
 * Short names for the androidx SupportSQLite query and program interfaces.
 */
package sqlite

typealias Query = androidx.sqlite.db.SupportSQLiteQuery
typealias Program = androidx.sqlite.db.SupportSQLiteProgram
