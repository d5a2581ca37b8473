/*
 * Receiver-first assertion helpers for tests, such as `value.shouldBe(expected)`, built on
 * kotlin.test asserts. Each helper passes the receiver as the actual value and the argument as the
 * expected one, and a failure surfaces as the assert's exception. The string, file and collection
 * helpers put the receiver itself into the failure message. The functions keep no shared state.
 */
package com.jetbrains.rider.test.asserts

import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import java.io.File
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.test.fail

/**
 * The receiver goes second to assertEquals, so the failure message labels it as the actual value
 * and the argument as the expected one.
 */
fun <T> T.shouldBe(expectedValue: T, message: String? = null) {
    assertEquals(expectedValue, this, message)
}

/**
 * Array equality compares references, so arrays need this content-wise overload, which Kotlin
 * picks over the generic one for an Array receiver.
 */
fun <T> Array<T>.shouldBe(expectedValue: Array<T>, message: String? = null) {
    assertContentEquals(expectedValue, this, message)
}

fun <T, X: IProperty<T>> X.shouldBe(expectedValue: T) {
    assertEquals(expectedValue, value)
}

/**
 * Compares with valueOrNull, so an optional property that holds no value passes when the expected
 * value is null.
 */
fun <T, X: IOptProperty<T>> X.shouldBe(expectedValue: T?) {
    assertEquals(expectedValue, valueOrNull)
}

fun <T> T.shouldNotBe(unexpectedValue: T, message: String? = null) {
    assertNotEquals(unexpectedValue, this, message)
}

fun Boolean.shouldBeTrue(message: String? = null) {
    assertTrue(this, message)
}

fun Boolean.shouldBeFalse(message: String? = null) {
    assertFalse(this, message)
}

fun String.shouldBeEmpty() {
    assertTrue(this.isEmpty(), "[$this] is not Empty")
}

fun String.shouldContains(str: String) {
    assertTrue(this.contains(str), "[$this] not contains [$str]")
}

fun String.shouldNotContains(str: String) {
    assertFalse(this.contains(str), "[$this] contains [$str]")
}

fun String.shouldEndWith(str: String) {
    assertTrue(this.endsWith(str), "[$this] not ends with [$str]")
}

fun File.shouldExists() {
    assertTrue(this.exists(), "[$this] not exists")
}

fun <T> List<T>.shouldContains(predicate: (T) -> Boolean) {
    assertTrue(this.any(predicate), "[$this] not contains any matched elements")
}

fun <T> List<T>.shouldNotContains(predicate: (T) -> Boolean) {
    if (this.any(predicate)) {
        // Only the first element that matches the predicate is reported, even when several match.
        fail("[$this] contains matched elements: [${this.first(predicate)}]")
    }
}

/**
 * Returns the receiver typed as non-null, so a caller can go on using the checked value directly.
 */
fun <T: Any> T?.shouldNotBeNull(message: String? = null): T = assertNotNull(this, message)
fun <T> T.shouldBeNull(message: String? = null) = assertNull(this, message)

fun <X, T: Collection<X>> T.shouldBeEmpty() = assertTrue(this.isEmpty())
fun <X, T: Collection<X>> T.shouldNotBeEmpty() {
    assertTrue(this.isNotEmpty(), "[$this] is Empty")
}

/**
 * Compares the two collections as multisets: order is ignored but duplicates count, matched
 * through equals by indexOf. For example, actual [a, a, b] against expected [a, b] leaves [a] in
 * actualDiff and nothing in expectedDiff, so the check fails and lists a.
 */
fun <X, T: Collection<X>> T.shouldContainsSameElements(expected: Collection<X>) {
    val actualDiff = this.toMutableList()
    expected.forEach { expectedX ->
        val idx = actualDiff.indexOf(expectedX)
        if (idx >= 0) {
            actualDiff.removeAt(idx)
        }
    }

    val expectedDiff = expected.toMutableList()
    this.forEach { actualX ->
        val idx = expectedDiff.indexOf(actualX)
        if (idx >= 0) {
            expectedDiff.removeAt(idx)
        }
    }

    // Both leftovers are empty only when every element occurs the same number of times on each
    // side.
    if (actualDiff.isEmpty() && expectedDiff.isEmpty()) return

    fail(buildString {
        append("Collections are different:${System.lineSeparator()}")
        if (actualDiff.isNotEmpty()) {
            append("Diff actual vs expected:${System.lineSeparator()}" +
                    "\t${actualDiff.joinToString(System.lineSeparator() + "\t") {"$it"} }")
        }
        if (expectedDiff.isNotEmpty()) {
            append("Diff expected vs actual:${System.lineSeparator()}" +
                    "\t${expectedDiff.joinToString(System.lineSeparator() + "\t") {"$it"} }")
        }
    })
}
