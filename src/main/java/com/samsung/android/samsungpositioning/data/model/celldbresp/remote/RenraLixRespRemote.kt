/*
 * Server reply with a result code and message, plus an optional policy and an optional payload;
 * Jackson leaves null fields out when writing it.
 */
package com.samsung.android.samsungpositioning.data.model.celldbresp.remote

import com.fasterxml.jackson.annotation.JsonInclude
import com.samsung.android.samsungpositioning.data.model.policy.PolicyData

@JsonInclude(JsonInclude.Include.NON_NULL)
data class RenraLixRespRemote(
    val resultCode: Int,
    val message: String,
    val ttPol: PolicyData? = null,
    val value: RenraLixValue? = null,
)
