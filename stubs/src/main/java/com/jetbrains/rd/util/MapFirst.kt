// Stand-in for the reactive framework's map helpers (host code, not fetched).
package com.jetbrains.rd.util

/** The first entry in the map's order, or null when it is empty. */
fun <K, V> Map<K, V>.firstOrNull(): Map.Entry<K, V>? = entries.firstOrNull()
