package app.map

internal class MapEntry<K, V>(
    private val map: HashMapBase<K, V>,
    private val index: Int
) : MutableMap.MutableEntry<K, V> {

    /**
     * Reads through to the map by slot index, so it reflects later writes to that slot.
     */
    override val key: K get() = map.keys[index]

    override val value: V get() = map.values!![index]

    override fun equals(other: Any?): Boolean =
        other is Map.Entry<*, *> && other.key == key && other.value == value

    /**
     * Follows the Map.Entry contract: key hash xor value hash, with null as 0.
     */
    override fun hashCode(): Int = (key?.hashCode() ?: 0) xor (value?.hashCode() ?: 0)

    @Suppress("UNCHECKED_CAST")
    override fun setValue(newValue: V): V {
        map.checkWritable()
        // If the map has no values array yet, one sized like keys is created and stored on the map
        // before the write.
        val array = map.values ?: (arrayOfNulls<Any?>(map.keys.size.takeIf { it >= 0 }
            ?: throw IllegalArgumentException("capacity must be non-negative.")) as Array<V>).also {
            map.values = it
        }
        val oldValue = array[index]
        array[index] = newValue
        return oldValue
    }

    override fun toString(): String = "$key=$value"
}
