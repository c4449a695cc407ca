package aidl

import android.os.IInterface

/**
 * A client's `com.samsung.android.samsungpositioning.ILocationListener`; LocationUpdateRegistry
 * sends it one-way transaction 1 carrying (int 1, Location).
 */
interface LocationListener : IInterface
