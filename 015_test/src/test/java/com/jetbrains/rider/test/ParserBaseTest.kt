package com.jetbrains.rider.test

import com.jetbrains.rider.test.psi.WordParserSample
import org.junit.runner.JUnitCore
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals

class ParserBaseTest {
  @Test
  fun `the parser base dumps the tree with its errors and compares it with the expected file`() {
    val root = createTempDirectory("psi").toFile()
    val dir = root.resolve("WordParserSample/parser").apply { mkdirs() }
    dir.resolve("statements.wl").writeText("add 1 2;\nstop")
    val expected = """
      FILE
        STATEMENT
          PsiElement(WORD)('add')
          PsiElement(WHITE_SPACE)(' ')
          PsiElement(NUMBER)('1')
          PsiElement(WHITE_SPACE)(' ')
          PsiElement(NUMBER)('2')
          PsiElement(OTHER)(';')
          PsiElement(WHITE_SPACE)('\n')
        STATEMENT
          PsiElement(WORD)('stop')
          PsiErrorElement:';' expected
      """.trimIndent()
    dir.resolve("statements.txt").writeText(expected)
    System.setProperty("psi.testData", root.path)
    System.setProperty("idea.config.path", root.resolve("build/config").path)

    val result = JUnitCore.runClasses(WordParserSample::class.java)

    assertEquals(0, result.failureCount, result.failures.joinToString { it.trace })
    dir.resolve("statements.txt").writeText(expected.replace("'stop'", "'go'"))
    assertEquals(1, JUnitCore.runClasses(WordParserSample::class.java).failureCount)
  }
}
