/*
 * Room entity holding one row per mcc and mnc pair, with its database version, expiry, update flag
 * and area count.
 */
package com.samsung.android.samsungpositioning.data.model.litedbresp.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import util.HexConverter
import java.util.Date

/**
 * Because plmn defaults to a key built from mcc and mnc, two rows with the same pair share a
 * primary key unless plmn is passed explicitly; timestamp defaults to the creation time in epoch
 * milliseconds.
 */
@Entity(tableName = "table_plmn_db")
data class PlmnDb(
    val mcc: Int,
    val mnc: Int,
    val dbVersion: Int,
    val expiryDate: Int,
    val updated: Boolean,
    var responseType: Int,
    var numAreaInfo: Int = 0,
    val timestamp: Long = Date().time,
    @PrimaryKey
    val plmn: String = HexConverter.format(mcc) + HexConverter.format(mnc) // hex form of mcc followed by hex form of mnc
)
