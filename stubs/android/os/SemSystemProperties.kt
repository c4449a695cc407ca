/*
 * STAND-IN for the vendor platform class android.os.SemSystemProperties (absent from the public
 * SDK): it reads the platform's system property map through android.os.SystemProperties.
 */
package android.os

object SemSystemProperties {
    @JvmStatic
    fun get(key: String, def: String): String = SystemProperties.get(key, def)
}
