// Stand-in for the IDE test framework's parsing test case (host code, not fetched): parses the test data file
// <test data path>/<data path>/<test name>.<ext> with the first parser definition and compares the tree dump
// (one node a line, indented by depth; leaves with their text) with <test name>.txt next to it; a missing
// expected file is written and the test fails. With the reparse check on, a second parse must give the same
// tree. The test's method name is its name; setUp/tearDown run around each test method (a JUnit 4 rule).
package com.intellij.testFramework

import com.intellij.lang.ASTNode
import com.intellij.lang.ParserDefinition
import com.intellij.lang.PsiBuilder
import org.junit.Rule
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import java.io.File

abstract class ParsingTestCase(private val dataPath: String, private val fileExt: String, private val lowercaseFirstLetter: Boolean,
                               private vararg val definitions: ParserDefinition) : UsefulTestCase() {
  @JvmField
  @Rule
  val parsingTestCaseRule: TestRule = TestRule { base, description ->
    object : Statement() {
      override fun evaluate() {
        name = description.methodName
        setUp()
        try { base.evaluate() } finally { tearDown() }
      }
    }
  }

  protected open fun setUp() {}
  protected open fun tearDown() {}

  protected open fun getTestName(lowercaseFirstLetter: Boolean): String = UsefulTestCase.getTestName(name, lowercaseFirstLetter)
  protected open fun getTestDataPath(): String = "."
  protected open fun isCheckNoPsiEventsOnReparse(): Boolean = true

  private fun parse(text: String): ASTNode {
    val definition = definitions.first()
    val builder = PsiBuilder(text, definition.createLexer(null), definition.getWhitespaceTokens())
    return definition.createParser(null).parse(definition.getFileNodeType(), builder)
  }

  fun toParseTreeText(node: ASTNode): String = buildString {
    fun dump(n: ASTNode, depth: Int) {
      append("  ".repeat(depth))
      when {
        n.errorMessage != null -> append("PsiErrorElement:").append(n.errorMessage)
        n.getChildren(null).isEmpty() && n.textLength > 0 -> append("PsiElement(").append(n.elementType).append(")('").append(n.text.replace("\n", "\\n")).append("')")
        else -> append(n.elementType)
      }
      append('\n')
      n.getChildren(null).forEach { dump(it, depth + 1) }
    }
    dump(node, 0)
  }

  protected fun doTest(checkResult: Boolean) {
    val dir = File(getTestDataPath(), dataPath)
    val name = getTestName(lowercaseFirstLetter)
    val text = File(dir, "$name.$fileExt").readText().replace("\r\n", "\n")
    val tree = toParseTreeText(parse(text))
    if (isCheckNoPsiEventsOnReparse()) org.junit.Assert.assertEquals("reparse gives another tree", tree, toParseTreeText(parse(text)))
    if (!checkResult) return
    val expected = File(dir, "$name.txt")
    if (!expected.exists()) {
      expected.writeText(tree)
      throw AssertionError("No expected result file; written: $expected")
    }
    org.junit.Assert.assertEquals(expected.readText().replace("\r\n", "\n").trim(), tree.trim())
  }
}
