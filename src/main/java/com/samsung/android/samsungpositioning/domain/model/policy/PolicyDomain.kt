package com.samsung.android.samsungpositioning.domain.model.policy

/**
 * Domain form of the stored/received policy (PolicyData), field for field.
 */
data class PolicyDomain(
    val mcc: Int,
    val mnc: Int,
    val currentTime: Int,
    val version: Int,
    val primaryAddress: String,
    val activation: Int,
    val activationVersion: Int,
    val nextPolicyUpdate: Int,
    val supportedRat: Int,
    val watchdog: Int,
    val serverRedirect: Boolean
)
