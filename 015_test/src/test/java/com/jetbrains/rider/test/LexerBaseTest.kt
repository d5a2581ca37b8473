package com.jetbrains.rider.test

import com.jetbrains.rd.lang.ProtocolLanguageManager
import com.jetbrains.rider.test.psi.WordLexerSample
import org.junit.runner.JUnitCore
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class LexerBaseTest {
  @Test
  fun `the lexer base compares the token dump with the expected file and writes a missing one`() {
    val root = createTempDirectory("psi").toFile()
    val dir = root.resolve("WordLexerSample").apply { mkdirs() }
    dir.resolve("words.wl").writeText("abc 12;\nx")
    dir.resolve("words.txt").writeText("WORD ('abc')\nWHITE_SPACE (' ')\nNUMBER ('12')\nOTHER (';')\nWHITE_SPACE ('\\n')\nWORD ('x')\n")
    dir.resolve("noExpectedFile.wl").writeText("a1")
    System.setProperty("psi.testData", root.path)
    // an installed layout: the config folder lies under <install>/build
    System.setProperty("idea.config.path", root.resolve("build/config").path)

    val result = JUnitCore.runClasses(WordLexerSample::class.java)

    assertEquals(2, result.runCount)
    assertEquals(listOf("testNoExpectedFile"), result.failures.map { it.description.methodName }, result.failures.joinToString { it.trace })
    assertTrue(result.failures.single().message!!.startsWith("No expected result file"))
    assertEquals("WORD ('a')\nNUMBER ('1')\n", dir.resolve("noExpectedFile.txt").readText())
    // the protocol language manager is put back after each test
    assertNull(ProtocolLanguageManager.customInstance)
  }
}
