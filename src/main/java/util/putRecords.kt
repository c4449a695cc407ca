package util

fun <K, V> MutableMap<K, V>.putRecords(records: Iterable<Pair<K, V>>) = putAll(records)
