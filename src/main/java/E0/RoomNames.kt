package E0

// Shrunk name of androidx.room's open helper callback.
typealias b_2 = androidx.room.RoomOpenHelper
