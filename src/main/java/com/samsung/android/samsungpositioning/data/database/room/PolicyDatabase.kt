/*
 * Declares a database whose single accessor returns a RealmKeyManager.
 */
package com.samsung.android.samsungpositioning.data.database.room

import app.renralix.patch.RealmKeyManager

abstract class PolicyDatabase: BaseDatabase() {
    abstract fun policyDao(): RealmKeyManager
}
