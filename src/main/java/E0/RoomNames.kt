package E0

// androidx.room's open helper, under the name the databases use.
typealias b_2 = androidx.room.RoomOpenHelper
