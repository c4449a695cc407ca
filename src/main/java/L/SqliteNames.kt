package L

import androidx.sqlite.db.SupportSQLiteOpenHelper

// Shrunk names of androidx.sqlite's open helper and its configuration.
typealias d_2 = SupportSQLiteOpenHelper
typealias b_2 = SupportSQLiteOpenHelper.Configuration
