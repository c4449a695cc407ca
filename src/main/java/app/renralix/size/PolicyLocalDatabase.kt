package app.renralix.size

import com.samsung.android.samsungpositioning.data.database.room.PolicyDatabase
import com.samsung.android.samsungpositioning.data.model.policy.PolicyData

/**
 * The stored server policy (one row). Without a policy database (no key store) nothing is stored
 * and getPolicy returns null. Call off the main thread.
 */
class PolicyLocalDatabase(val database: PolicyDatabase?) {
    fun getPolicy(): PolicyData? = database?.policyDao()?.queryPolicyData()

    fun savePolicy(policyData: PolicyData) {
        database?.policyDao()?.insertPolicy(policyData)
    }
}
