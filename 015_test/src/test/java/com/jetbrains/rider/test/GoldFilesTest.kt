package com.jetbrains.rider.test

import com.jetbrains.rider.test.framework.GoldDiffGenerator
import com.jetbrains.rider.test.framework.compareXml
import com.jetbrains.rider.test.framework.executeWithGold
import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class GoldFilesTest {
  private val dir = Files.createTempDirectory("gold").toFile()

  @Test
  fun `output matching the gold file after masking leaves no tmp file`() {
    File(dir, "t.gold").writeText("\uFEFFid GUID\r\nCopyright (c) YEAR\n")
    executeWithGold(File(dir, "t.txt")) { it.print("id {0F8FAD5B-D9CB-469F-A165-70867728950E}\nCopyright (c) 2019-2025\n") }
    assertFalse(File(dir, "t.tmp").exists())
  }

  @Test
  fun `a mismatch keeps the actual output next to the gold file`() {
    File(dir, "m.gold").writeText("a\nb\n")
    executeWithGold(File(dir, "m.txt")) { it.print("a\nc\n") }
    assertEquals("a\nc\n", File(dir, "m.tmp").readText())
  }

  @Test
  fun `diff marks changed rows and folds equal ones`() {
    val diff = GoldDiffGenerator().generateDiff(listOf("1", "2", "3", "4", "5"), listOf("1", "2", "3", "4", "X"))
    assertEquals(listOf("   | Expected | Actual", "   | ...      | ...", "3    | 4        | 4", "4  ~ | 5        | X").map { it.replace(" ", "") },
                 diff.trimEnd().lines().map { it.replace(" ", "") })
    // texts that differ only in a trailing line end give the same lines: nothing to number
    assertEquals(listOf("|Expected|Actual", "|...|..."),
                 GoldDiffGenerator().generateDiff(listOf("a"), listOf("a")).trimEnd().lines().map { it.replace(" ", "") })
  }

  @Test
  fun `xml compare reports a changed attribute and keeps the copy`() {
    val gold = File(dir, "x.gold").apply { writeText("<r><i n='a' v='1'/></r>") }
    val test = File(dir, "x.xml").apply { writeText("<r><i n='a' v='2'/></r>") }
    compareXml("check", test, gold, "i")
    assertTrue(File(dir, "x.gold.tmp").exists())
  }
}
