/*
 * Checks build-server reporting. A reporter subclass captures service messages to show how a
 * failed assertion's text is split into expected and actual attributes. A real TestNG run of
 * ReportedSample shows that the registered listener prints teamcity messages to standard output
 * and records the failing class in the retry file.
 */
package com.jetbrains.rider.test

import com.jetbrains.rider.test.teamcity.TestServiceMessageReporter
import jetbrains.buildServer.messages.serviceMessages.ServiceMessage
import org.testng.Assert
import org.testng.TestNG
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** Run by TestNG inside the test below; its name is outside surefire's test patterns. */
class ReportedSample {
  @org.testng.annotations.Test fun ok() {}
  @org.testng.annotations.Test fun broken() = Assert.assertEquals(1, 2)
}

class ReportingTest {
  @Test
  fun `assertion texts give actual and expected attributes`() {
    val messages = mutableListOf<ServiceMessage>()
    val reporter = object : TestServiceMessageReporter() {
      override fun reportTestMessage(message: ServiceMessage) { messages += message }
    }
    // "expected [a] but found [b]" is parsed into expected=a and actual=b, and a failure yields
    // testFailed followed by testFinished.
    reporter.testFinishedFailure("t", AssertionError("expected [a] but found [b]"), 5)
    assertEquals(listOf("testFailed", "testFinished"), messages.map { it.messageName })
    assertEquals("b", messages[0].attributesMap["actual"])
    assertEquals("a", messages[0].attributesMap["expected"])
  }

  @Test
  fun `the registered listener reports a TestNG run and writes the retry file`() {
    val out = ByteArrayOutputStream()
    val saved = System.out
    // The listener writes to standard output, so it is swapped for a buffer here. The finally
    // block restores it even if the run throws.
    System.setOut(PrintStream(out, true))
    try {
      // Default listeners are off, so only the registered build-server listener reports.
      TestNG().apply { setTestClasses(arrayOf(ReportedSample::class.java)); setUseDefaultListeners(false) }.run()
    } finally {
      System.setOut(saved)
    }
    val text = out.toString()
    assertTrue("##teamcity[testFinished name='${ReportedSample::class.java.name}.ok'" in text, text)
    assertTrue("##teamcity[testFailed name='${ReportedSample::class.java.name}.broken'" in text, text)
    // broken fails its assertion, so its class name lands in failedClasses.txt under the
    // jetTestRider folder.
    assertTrue(ReportedSample::class.java.name in TestDirectories.jetTestRider.resolve("failedClasses.txt").readText())
  }
}
