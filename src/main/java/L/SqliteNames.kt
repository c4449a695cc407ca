package L

import androidx.sqlite.db.SupportSQLiteOpenHelper

// androidx.sqlite's open helper and its configuration, under the names the databases use.
typealias d_2 = SupportSQLiteOpenHelper
typealias b_2 = SupportSQLiteOpenHelper.Configuration
