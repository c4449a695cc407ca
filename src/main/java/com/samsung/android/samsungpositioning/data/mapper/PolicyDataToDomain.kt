/*
 * Converts a stored policy record into its domain model by copying each field across, and returns
 * null when the record is null.
 */
package com.samsung.android.samsungpositioning.data.mapper

import com.samsung.android.samsungpositioning.data.model.policy.PolicyData
import com.samsung.android.samsungpositioning.domain.model.policy.PolicyDomain

class PolicyDataToDomain  {

    fun mapToDomain(policy: PolicyData?): PolicyDomain? {
        // The first five fields are passed by position, so their order must match the PolicyDomain
        // constructor; the remaining fields are named.
        return policy?.let { PolicyDomain(
                it.mcc,
                it.mnc,
                it.currentTime,
                it.version,
                it.primaryAddress,
                activation = it.activation,
                activationVersion = it.activationVersion,
                nextPolicyUpdate = it.nextPolicyUpdate,
                supportedRat = it.supportedRat,
                watchdog = it.watchdog,
                serverRedirect = it.serverRedirect
                )
        }
    }
}
