package com.jetbrains.rider.test.caret

import java.io.File

/**
 * Takes the caret and selection markers out of a test source text, in the form the framework's
 * document dump writes them: `<caret>` for each caret, `<selstart>`/`<selend>` around the selection.
 * The text without markers goes to the consumer; the positions (offsets into that text, with line and
 * column) stay here to be applied once the editor is open.
 */
class CaretPositionsProcessor {
  data class Position(val offset: Int, val line: Int, val column: Int)

  val caretPositions: MutableList<Position> = mutableListOf()
  var selectionStart: Position? = null
    private set
  var selectionEnd: Position? = null
    private set
  /** The file the last processed text was written to. */
  var file: File? = null
    private set

  fun processString(text: String, file: File?, consumer: (String) -> Unit) {
    this.file = file
    caretPositions.clear()
    selectionStart = null
    selectionEnd = null
    val clean = StringBuilder()
    var index = 0
    while (index < text.length) {
      val marker = MARKERS.firstOrNull { text.startsWith(it, index) }
      if (marker == null) {
        clean.append(text[index++])
        continue
      }
      val position = positionAt(clean)
      when (marker) {
        CARET -> caretPositions += position
        SELECTION_START -> selectionStart = position
        SELECTION_END -> selectionEnd = position
      }
      index += marker.length
    }
    consumer(clean.toString())
  }

  private fun positionAt(text: CharSequence): Position {
    val line = text.count { it == '\n' }
    val column = text.length - (text.lastIndexOf('\n') + 1)
    return Position(text.length, line, column)
  }

  companion object {
    const val CARET = "<caret>"
    const val SELECTION_START = "<selstart>"
    const val SELECTION_END = "<selend>"
    private val MARKERS = listOf(CARET, SELECTION_START, SELECTION_END)
  }
}
