package com.jetbrains.rider.test.psi

import com.intellij.lexer.Lexer
import com.intellij.psi.tree.IElementType
import com.jetbrains.rider.test.base.psi.lexer.RiderFrontendLexerTest
import org.junit.Test
import java.io.File

object RiderTestDataMarker : com.jetbrains.rider.test.framework.testData.IRiderTestDataMarker {
  override val testDataFromRoot: File get() = File(System.getProperty("psi.testData")).absoluteFile
}

/** Words, numbers and blanks: a lexer small enough to check by eye. */
class WordLexer : Lexer() {
  private var text: CharSequence = ""
  private var end = 0
  override var tokenStart = 0
  override var tokenEnd = 0
  override var tokenType: IElementType? = null
  override val bufferSequence: CharSequence get() = text

  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    text = buffer; end = endOffset; tokenEnd = startOffset; advance()
  }

  override fun advance() {
    tokenStart = tokenEnd
    if (tokenStart >= end) { tokenType = null; return }
    val first = text[tokenStart]
    tokenType = when {
      first.isLetter() -> WORD
      first.isDigit() -> NUMBER
      first.isWhitespace() -> WHITE_SPACE
      else -> OTHER
    }
    val same: (Char) -> Boolean = when (tokenType) {
      WORD -> Char::isLetter
      NUMBER -> Char::isDigit
      WHITE_SPACE -> Char::isWhitespace
      else -> { _ -> false }
    }
    tokenEnd = tokenStart + 1
    while (tokenEnd < end && same(text[tokenEnd])) tokenEnd++
  }

  companion object {
    val WORD = IElementType("WORD", null)
    val NUMBER = IElementType("NUMBER", null)
    val WHITE_SPACE = IElementType("WHITE_SPACE", null)
    val OTHER = IElementType("OTHER", null)
  }
}

/** Run by LexerBaseTest through JUnit 4 (its name keeps surefire from running it on its own). */
class WordLexerSample : RiderFrontendLexerTest("wl") {
  override fun createLexer(): Lexer = WordLexer()

  @Test
  fun testWords() = doTest()

  @Test
  fun testNoExpectedFile() = doTest()
}
