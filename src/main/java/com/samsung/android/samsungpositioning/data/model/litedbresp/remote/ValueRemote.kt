/*
 * Wraps a count of PLMN database entries together with the entries themselves.
 */
package com.samsung.android.samsungpositioning.data.model.litedbresp.remote

import com.fasterxml.jackson.annotation.JsonInclude

@JsonInclude(JsonInclude.Include.NON_NULL)
data class ValueRemote(
    val numPlmnDB: Int,
    val plmnDB: List<PlmnDbRemote>
)
