package com.samsung.android.samsungpositioning.data.database.room

import android.content.Context
import androidx.room.DatabaseConfiguration
import androidx.sqlite.db.SupportSQLiteOpenHelper

// The members of androidx.room's DatabaseConfiguration under the names the *_Impl classes read.
internal val DatabaseConfiguration.a: Context get() = context
internal val DatabaseConfiguration.b: String? get() = name
internal val DatabaseConfiguration.c: SupportSQLiteOpenHelper.Factory get() = sqliteOpenHelperFactory

internal fun SupportSQLiteOpenHelper.Factory.c(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper =
    create(configuration)
