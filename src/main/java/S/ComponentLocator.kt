package S

/**
 * The app's clock in the unit of PatchInfo.uP: seconds since the epoch.
 */
object ComponentLocator {
    fun now(): Int = (System.currentTimeMillis() / 1000).toInt()
}
