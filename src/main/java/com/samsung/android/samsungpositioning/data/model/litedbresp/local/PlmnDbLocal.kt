/*
 * Room query result pairing one PlmnDb row with its AreaInfoLocal rows.
 */
package com.samsung.android.samsungpositioning.data.model.litedbresp.local

import androidx.room.Embedded
import androidx.room.Relation

/**
 * Area rows are matched where their plmnDbId equals the embedded plmn key, and a PLMN with no
 * matches gets an empty list.
 */
data class PlmnDbLocal(
    @Embedded
    val plmnDb: PlmnDb,
    @Relation(
        parentColumn = "plmn",
        entityColumn = "plmnDbId",
        entity = AreaInfoLocal::class
    )
    val areaInfoList: List<AreaInfoLocal>
)
