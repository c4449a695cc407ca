/*
 * Maps a package name to its path-record distance and reports the smallest, or 100001 when empty.
 */
package positioning.location

object PathRecordRegistry {

    val pathRecordMap = hashMapOf<String, Int>()

    fun getMinPathRecordValue(): Int = pathRecordMap.minByOrNull { it.value }?.value ?: 100001

}
