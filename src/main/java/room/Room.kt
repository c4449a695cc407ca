package room

typealias Database = androidx.room.RoomDatabase
typealias BoundQuery = androidx.room.RoomSQLiteQuery
