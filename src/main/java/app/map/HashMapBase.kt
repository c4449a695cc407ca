package app.map

/** The arrays a map builder keeps its entries in, as its entries and iterators read them. */
internal interface HashMapBase<K, V> {
    val keys: Array<K>
    var values: Array<V>?
    val hashes: IntArray
    val length: Int

    fun checkWritable()
    fun removeAt(index: Int)
}
