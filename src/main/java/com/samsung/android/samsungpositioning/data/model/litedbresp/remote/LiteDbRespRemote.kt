/*
 * Top-level Jackson model of a remote response, with a result code, a message, and optional policy
 * and value parts.
 */
package com.samsung.android.samsungpositioning.data.model.litedbresp.remote

import com.fasterxml.jackson.annotation.JsonInclude
import com.samsung.android.samsungpositioning.data.model.policy.PolicyData

/**
 * ttPol and value default to null, so a response can be built without them, and NON_NULL drops
 * them from serialized output.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class LiteDbRespRemote(
    val ttPol: PolicyData? = null,
    val message: String,
    val resultCode: Int,
    val value: ValueRemote? = null
)
