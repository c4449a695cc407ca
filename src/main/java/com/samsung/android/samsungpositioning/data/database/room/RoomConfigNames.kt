package com.samsung.android.samsungpositioning.data.database.room

import android.content.Context
import androidx.room.DatabaseConfiguration
import androidx.sqlite.db.SupportSQLiteOpenHelper

// Shrunk member names the *_Impl classes read from androidx.room's DatabaseConfiguration.
internal val DatabaseConfiguration.a: Context get() = context
internal val DatabaseConfiguration.b: String? get() = name
internal val DatabaseConfiguration.c: SupportSQLiteOpenHelper.Factory get() = sqliteOpenHelperFactory

internal fun SupportSQLiteOpenHelper.Factory.c(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper =
    create(configuration)
