package com.jetbrains.rider.test.psi

import com.intellij.lang.ParserDefinition
import com.intellij.lang.PsiParser
import com.intellij.lexer.Lexer
import com.intellij.openapi.project.Project
import com.intellij.psi.tree.IElementType
import com.jetbrains.rider.test.base.psi.parsing.RiderFrontendParserTest
import org.junit.Test

/** Statements of a word and numbers, each ended by ';'. */
object WordParserDefinition : ParserDefinition {
  val FILE = IElementType("FILE", null)
  val STATEMENT = IElementType("STATEMENT", null)

  override fun createLexer(project: Project?): Lexer = WordLexer()
  override fun getFileNodeType(): IElementType = FILE
  override fun getWhitespaceTokens(): Set<IElementType> = setOf(WordLexer.WHITE_SPACE)

  override fun createParser(project: Project?) = PsiParser { root, builder ->
    val file = builder.mark()
    while (!builder.eof()) {
      val statement = builder.mark()
      if (builder.tokenType == WordLexer.WORD) builder.advanceLexer() else builder.error("word expected")
      while (builder.tokenType == WordLexer.NUMBER) builder.advanceLexer()
      if (builder.tokenText == ";") builder.advanceLexer() else builder.error("';' expected")
      statement.done(STATEMENT)
      if (!builder.eof() && builder.tokenType != WordLexer.WORD) builder.advanceLexer()
    }
    file.done(root)
    builder.treeBuilt
  }
}

/** Run by ParserBaseTest through JUnit 4 (its name keeps surefire from running it on its own). */
class WordParserSample : RiderFrontendParserTest("parser", "wl", WordParserDefinition) {
  @Test
  fun testStatements() = doTest()
}
