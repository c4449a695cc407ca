/*
 * Checks that the encrypted policy database keeps a single policy, the last one saved. Also gives
 * builders for a cell request and a policy.
 */
package com.samsung.android.samsungpositioning

import app.ipc.SposLogger
import app.renralix.patch.AppModule
import app.renralix.patch.KeyStoreCipher
import app.renralix.size.PolicyLocalDatabase
import com.samsung.android.samsungpositioning.data.model.celldbreq.local.RenraLixReq
import com.samsung.android.samsungpositioning.data.model.policy.PolicyData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A fixed RenraLixReq whose only variable field is fcn, which may be null.
 */
fun renraLixReq(fcn: Int?) = RenraLixReq(
    sN = 7, model = "SM-X", apkVer = "1.0", reqType = 1, mcc = 450, mnc = 5, apVer = 2, cpVer = 3, policyVer = 4,
    tac = 5, gci = 6L, pci = null, fcn = fcn, encKey = 8L, utcKey = 9, request = 2, rat = "LTE", mode = 1,
    date = 1000L, isWifiJob = true, ipcVer = 1
)

/**
 * Only the address varies. The assertion below compares policies built from equal arguments.
 */
fun policy(address: String) = PolicyData(1, 450, 5, 100, 2, address, 1, 1, 3600, 7, 60, false)

@RunWith(RobolectricTestRunner::class)
class DatabaseTest : AppTest() {
    @Test
    fun policyDatabaseKeepsOnePolicy() {
        val policies = PolicyLocalDatabase(AppModule.createPolicyDatabase(context, KeyStoreCipher(SposLogger())))
        offMain {
            assertNull(policies.getPolicy())
            policies.savePolicy(policy("https://a.example"))
            // The second save replaces the first, so reading back returns the b address.
            policies.savePolicy(policy("https://b.example"))
            assertEquals(policy("https://b.example"), policies.getPolicy())
        }
    }
}
