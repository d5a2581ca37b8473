/*
 * Checks the tool-cache stamp helpers. With validation switched on by a system property, a written
 * stamp stays valid until a file is added. The cache digest of a string is the first four bytes of
 * its SHA-1 in hex.
 */
package com.jetbrains.rider.test

import com.jetbrains.rider.test.framework.calculateArtifactDigest
import com.jetbrains.rider.test.framework.getLastAccessStamp
import com.jetbrains.rider.test.framework.hasValidStamp
import com.jetbrains.rider.test.framework.writeStamp
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class ToolStampTest {
  @Test
  fun `a stamped folder stays valid until its content changes`() {
    val folder = Files.createTempDirectory("tool").toFile()
    folder.resolve("a.txt").writeText("a")
    // The property is cleared in finally so it does not leak into other tests.
    System.setProperty("ENABLE_STAMP_VALIDATION", "true")
    try {
      writeStamp(folder)
      getLastAccessStamp(folder)
      assertTrue(hasValidStamp(folder))
      // Adding a file changes the folder content, so the existing stamp no longer matches.
      folder.resolve("b.txt").writeText("b")
      assertFalse(hasValidStamp(folder))
    } finally {
      System.clearProperty("ENABLE_STAMP_VALIDATION")
    }
  }

  @Test
  fun `the cache digest is the first four SHA-1 bytes in hex`() {
    // The SHA-1 of "abc" begins with bytes a9 99 3e 36, giving these eight hex digits.
    assertEquals("a9993e36", calculateArtifactDigest("abc"))
  }
}
