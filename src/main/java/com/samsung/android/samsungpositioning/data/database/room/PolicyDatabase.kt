package com.samsung.android.samsungpositioning.data.database.room

import I.s

import app.renralix.patch.RealmKeyManager

abstract class PolicyDatabase: s() {
    abstract fun policyDao(): RealmKeyManager
}
