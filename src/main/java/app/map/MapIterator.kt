package app.map

import java.util.NoSuchElementException

/**
 * Iterates a map's live slots; kind 0 yields entries, 1 keys, anything else values.
 */
internal class MapIterator<K, V>(
    private val map: HashMapBase<K, V>,
    private val kind: Int
) : MutableIterator<Any?> {

    private var index = 0
    private var lastReturned = -1

    init {
        // Positions on the first live slot so hasNext() can just compare index to length.
        moveToNextValid()
    }

    private fun moveToNextValid() {
        // Slots whose hashes entry is negative are not live and are skipped.
        while (index < map.length && map.hashes[index] < 0) {
            index++
        }
    }

    /**
     * index always rests on a live slot or at map.length.
     */
    override fun hasNext(): Boolean = index < map.length

    override fun next(): Any? {
        return when (kind) {
            0 -> {
                if (index >= map.length) throw NoSuchElementException()
                lastReturned = index++
                val result = MapEntry(map, lastReturned)
                moveToNextValid()
                result
            }

            1 -> {
                if (index >= map.length) throw NoSuchElementException()
                lastReturned = index++
                val result = map.keys[lastReturned]
                moveToNextValid()
                result
            }

            else -> {
                if (index >= map.length) throw NoSuchElementException()
                lastReturned = index++
                val result = map.values!![lastReturned]
                moveToNextValid()
                result
            }
        }
    }

    override fun remove() {
        check(!(lastReturned == -1)) { "Call next() before removing element from the iterator." }
        map.checkWritable()
        map.removeAt(lastReturned)
        // Reset so that a second remove() without a new next() fails the check.
        lastReturned = -1
    }
}
