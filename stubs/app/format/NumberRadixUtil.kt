package app.format

/** STAND-IN for the vendor analytics SDK's event-data converter (the SDK is not available): values as strings. */
object NumberRadixUtil {
    fun convert(data: Map<String, *>?): Map<String, String> {
        val result = HashMap<String, String>()
        data?.forEach { (key, value) -> result[key] = value.toString() }
        return result
    }
}
