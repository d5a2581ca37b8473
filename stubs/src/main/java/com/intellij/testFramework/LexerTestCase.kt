// Stand-in for the IDE test framework's lexer test case (host code, not fetched): lexes a test data file and
// compares the token dump ("TYPE ('text')" per line) with the expected-result file next to it (.txt); a
// missing expected file is written and the test fails. The test's method name is its name; setUp/tearDown
// run around each test method (a JUnit 4 rule).
package com.intellij.testFramework

import com.intellij.lexer.Lexer
import org.junit.Rule
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import java.io.File

abstract class LexerTestCase : UsefulTestCase() {
  @JvmField
  @Rule
  val lexerTestCaseRule: TestRule = TestRule { base, description ->
    object : Statement() {
      override fun evaluate() {
        name = description.methodName
        setUp()
        try { base.evaluate() } finally { tearDown() }
      }
    }
  }

  protected abstract fun createLexer(): Lexer
  protected abstract fun getDirPath(): String

  protected open fun getPathToTestDataFile(extension: String): String = getDirPath() + "/" + getTestName(name, true) + extension

  protected open fun setUp() {}
  protected open fun tearDown() {}

  fun printTokens(text: CharSequence, start: Int = 0, lexer: Lexer = createLexer()): String = buildString {
    lexer.start(text, start, text.length, 0)
    while (true) {
      val type = lexer.tokenType ?: break
      append(type).append(" ('").append(text.subSequence(lexer.tokenStart, lexer.tokenEnd).toString().replace("\n", "\\n")).append("')\n")
      lexer.advance()
    }
  }

  fun doFileTest(fileExt: String) {
    val text = File(getPathToTestDataFile(".$fileExt")).readText().replace("\r\n", "\n")
    val actual = printTokens(text)
    val expected = File(getPathToTestDataFile(".txt"))
    if (!expected.exists()) {
      expected.writeText(actual)
      throw AssertionError("No expected result file; written: $expected")
    }
    org.junit.Assert.assertEquals(expected.readText().replace("\r\n", "\n").trim(), actual.trim())
  }
}
