package util

/**
 * The app's clock in the unit of PatchInfo.uP: seconds since the epoch.
 */
object Clock {
    fun now(): Int = (System.currentTimeMillis() / 1000).toInt()
}
