/*
 * Tags where a RenraLix response came from, server (0) or local (1), with a Byte id.
 */
package com.samsung.android.samsungpositioning.domain.model.renralix

enum class RenraLixRespType(val id: Byte) {
    FROM_SERVER(0), FROM_LOCAL(1)
}
