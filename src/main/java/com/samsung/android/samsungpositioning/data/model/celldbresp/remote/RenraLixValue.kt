/*
 * Payload held in RenraLixRespRemote.value: two integers and the list of remote patches.
 */
package com.samsung.android.samsungpositioning.data.model.celldbresp.remote

import com.fasterxml.jackson.annotation.JsonInclude

@JsonInclude(JsonInclude.Include.NON_NULL)
data class RenraLixValue(
    val sN: Int,
    val otk: Int,
    val patches: List<PatchInfoRemote>,
)
