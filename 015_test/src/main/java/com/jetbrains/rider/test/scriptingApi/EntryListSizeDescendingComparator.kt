/*
 * Orders map entries by the size of their list values, largest first; null entries throw.
 */
package com.jetbrains.rider.test.scriptingApi

internal class EntryListSizeDescendingComparator<T : Comparable<T>?>() : Comparator<Map.Entry<T, List<*>>?> {
    override fun compare(a: Map.Entry<T, List<*>>?, b: Map.Entry<T, List<*>>?): Int {
        return compareValues(b!!.value.size, a!!.value.size)
    }
}
