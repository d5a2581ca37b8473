package com.jetbrains.rider.test

import com.intellij.platform.testFramework.core.FileComparisonFailedError
import com.jetbrains.rider.test.exceptions.CompositeException
import com.jetbrains.rider.test.logging.LogErrorsCollectorHandler
import com.jetbrains.rider.test.logging.RiderLoggedErrorsAccumulator
import com.jetbrains.rider.test.logging.knownErrors.RiderKnownLogErrors
import java.util.logging.Level
import java.util.logging.LogRecord
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertSame
import kotlin.test.assertTrue

class LoggedErrorsTest {
  @Test
  fun `severe records are collected, thrown together and cleared`() {
    val accumulator = RiderLoggedErrorsAccumulator(maxExceptions = 2)
    val handler = LogErrorsCollectorHandler(accumulator)
    handler.publish(LogRecord(Level.WARNING, "just a warning"))
    listOf("a", "b", "c").forEach { handler.publish(LogRecord(Level.SEVERE, it)) }
    val thrown = assertFailsWith<CompositeException.Simple> { accumulator.throwIfNotEmpty() }
    assertEquals(3, thrown.errors.size)
    assertTrue(thrown.errors.last().message!!.startsWith("Too many exceptions"))
    assertFalse(accumulator.hasExceptions())
  }

  @Test
  fun `a single error is rethrown as it is`() {
    val accumulator = RiderLoggedErrorsAccumulator()
    val error = IllegalStateException("only")
    accumulator.accumulateThrowable(error)
    assertSame(error, assertFailsWith<IllegalStateException> { accumulator.throwIfNotEmpty() })
  }

  @Test
  fun `composite keeps the file comparison and an empty list throws nothing`() {
    CompositeException.throwIfNotEmpty(emptyList())
    val comparison = FileComparisonFailedError("diff", "e", "a", "g.gold", "g.tmp")
    val thrown = assertFailsWith<CompositeException.WithFileComparison> {
      CompositeException.throwIfNotEmpty(listOf(RuntimeException("x"), comparison))
    }
    assertEquals("g.gold", thrown.filePath)
    assertTrue("[0]\n\n[1]\ny\n" in CompositeException.Simple(listOf(RuntimeException(), RuntimeException("y"))).localizedMessage)
  }

  @Test
  fun `known errors are recognised by their text`() {
    assertTrue(RiderKnownLogErrors.shouldBeIgnored("took 1500 ms to call on EDT"))
    assertFalse(RiderKnownLogErrors.shouldBeIgnored("took 99 ms to call on EDT"))
    val highlighterError = "Highlighter {h} is applied to the wrong text"
    assertFalse(RiderKnownLogErrors.shouldBeIgnored(highlighterError))
    System.setProperty("rdclient.patch.engine.enabled", "true")
    try {
      assertTrue(RiderKnownLogErrors.shouldBeIgnored(highlighterError))
    } finally {
      System.clearProperty("rdclient.patch.engine.enabled")
    }
  }
}
