package types

/** STAND-IN for the vendor diagnostics SDK's configuration type names (the SDK is not available). */
object ConfigurationTypes {
    fun nameOf(type: Int): String = type.toString()
}
