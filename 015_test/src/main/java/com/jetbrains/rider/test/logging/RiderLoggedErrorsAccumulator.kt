/*
 * Collects logged throwables in a thread-safe list and turns them into one failure. A single error
 * is rethrown as is. Several errors go through CompositeException.
 */
package com.jetbrains.rider.test.logging

import com.jetbrains.rider.test.exceptions.CompositeException
import java.util.concurrent.CopyOnWriteArrayList

class RiderLoggedErrorsAccumulator(val maxExceptions: Int = DEFAULT_MAX_EXCEPTIONS) {
    private val exceptions = CopyOnWriteArrayList<Throwable>()
    /**
     * A live read-only view of the same list, not a copy.
     */
    val accumulatedExceptions: List<Throwable> = exceptions

    fun throwIfNotEmpty() {
        if (exceptions.isEmpty()) return
        try {
            if (exceptions.size == 1)
                throw exceptions.first()
            val errors =
                if (exceptions.size > maxExceptions)
                    // For example, with limit 5 and 8 errors, it passes the first 5 plus one
                    // marker throwable.
                    exceptions.take(maxExceptions) + Throwable("Too many exceptions, showing only first $maxExceptions")
                else
                    exceptions.toList()
            CompositeException.throwIfNotEmpty(errors)
        } finally {
            // Clears the list even while throwing, so the next check starts empty.
            exceptions.clear()
        }

    }

    fun hasExceptions() = exceptions.isNotEmpty()

    fun accumulateThrowable(t: Throwable) {
        exceptions += t
    }

    companion object {
        const val DEFAULT_MAX_EXCEPTIONS = 5
    }
}
