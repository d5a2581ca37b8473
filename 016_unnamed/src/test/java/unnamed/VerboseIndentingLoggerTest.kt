/*
 * Attaches a capturing handler to the java.util.logging logger that VerboseIndentingLogger writes
 * to. Checks that the logger is disabled at INFO, enabled at FINEST, and then sends its lines as
 * FINER records.
 */
package unnamed

import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class VerboseIndentingLoggerTest {
  private val jul = Logger.getLogger("#com.jetbrains.rider.languages.fileTypes.csharp.indenter.ConsoleIndentingLogger")
  private val records = mutableListOf<LogRecord>()

  init {
    // The handler keeps every record it gets, so the logger's level alone decides what arrives.
    jul.addHandler(object : Handler() {
      override fun publish(record: LogRecord) { records += record }
      override fun flush() {}
      override fun close() {}
    })
  }

  @Test
  fun enabledExactlyWhenTraceIsOnAndMessagesGoToTrace() {
    val logger = VerboseIndentingLogger()
    jul.level = Level.INFO
    assertFalse(logger.isEnabled())
    // At INFO this line is dropped, so only "shown" reaches the records.
    logger.println("hidden")
    jul.level = Level.FINEST
    assertTrue(logger.isEnabled())
    logger.println("shown")
    // FINEST lets FINER through, so the one record has level FINER and text "shown".
    assertEquals(listOf(Level.FINER to "shown"), records.map { it.level to it.message })
  }
}
