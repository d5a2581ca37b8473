// Stand-in for the IDE platform's editor (host code, not fetched): a document with carets and a selection;
// typing inserts at every caret, and carets after an edit move with the text.
package com.intellij.openapi.editor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

data class LogicalPosition(val line: Int, val column: Int, val leansForward: Boolean = false)
data class VisualPosition(val line: Int, val column: Int)

class Caret(internal val model: CaretModel, offset: Int) {
  @Volatile var offset: Int = offset
    private set
  @Volatile var selectionStart: Int = offset
    private set
  @Volatile var selectionEnd: Int = offset
    private set

  fun moveToOffset(offset: Int) {
    require(offset in 0..model.document.textLength) { "offset $offset out of 0..${model.document.textLength}" }
    this.offset = offset
    removeSelection()
  }

  fun setSelection(start: Int, end: Int) { selectionStart = start; selectionEnd = end }
  fun removeSelection() { selectionStart = offset; selectionEnd = offset }
  fun hasSelection() = selectionStart != selectionEnd

  /** Selects the word at the caret (letters, digits, '_'); with [honorCamelHumps] only the hump the caret is in. */
  fun selectWordAtCaret(honorCamelHumps: Boolean) {
    val text = model.document.text
    fun isWord(c: Char) = c.isLetterOrDigit() || c == '_'
    var start = offset
    var end = offset
    while (start > 0 && isWord(text[start - 1]) && !(honorCamelHumps && text[start].isUpperCase() && start < offset)) start--
    while (end < text.length && isWord(text[end]) && !(honorCamelHumps && end > offset && text[end].isUpperCase())) end++
    setSelection(start, end)
  }
  val logicalPosition: LogicalPosition get() = model.document.let { d -> d.getLineNumber(offset).let { LogicalPosition(it, offset - d.getLineStartOffset(it)) } }

  internal fun shift(at: Int, removed: Int, added: Int) {
    fun move(p: Int) = when {
      p <= at -> p
      p >= at + removed -> p - removed + added
      else -> at + added
    }
    offset = move(offset); selectionStart = move(selectionStart); selectionEnd = move(selectionEnd)
  }
}

class CaretModel(val document: Document) {
  private val carets = java.util.concurrent.CopyOnWriteArrayList(listOf(Caret(this, 0)))

  init {
    document.addChangeListener { offset, oldText, newText -> carets.forEach { it.shift(offset, oldText.length, newText.length) } }
  }

  val allCarets: List<Caret> get() = carets.sortedBy { it.offset }
  val primaryCaret: Caret get() = carets.first()
  val currentCaret: Caret get() = primaryCaret
  val offset: Int get() = primaryCaret.offset
  val caretCount: Int get() = carets.size

  fun moveToOffset(offset: Int) = primaryCaret.moveToOffset(offset)

  fun addCaret(offset: Int): Caret = Caret(this, offset).also { carets.add(it) }

  /** A caret at [position] unless one is there already. */
  fun addCaret(position: VisualPosition): Caret? {
    val offset = minOf(document.getLineStartOffset(position.line) + position.column, document.getLineEndOffset(position.line))
    return if (carets.any { it.offset == offset }) null else addCaret(offset)
  }

  /** Moves the primary caret by [columnShift] columns and [lineShift] lines, selecting the way when asked. */
  fun moveCaretRelatively(columnShift: Int, lineShift: Int, withSelection: Boolean, blockSelection: Boolean, scrollToCaret: Boolean) {
    val caret = primaryCaret
    val from = caret.offset
    val pos = caret.logicalPosition
    val line = (pos.line + lineShift).coerceIn(0, document.lineCount - 1)
    val target = minOf(document.getLineStartOffset(line) + maxOf(0, pos.column + columnShift), document.getLineEndOffset(line))
    caret.moveToOffset(target)
    if (withSelection) caret.setSelection(minOf(from, target), maxOf(from, target))
  }

  fun removeSecondaryCarets() {
    carets.retainAll(listOf(primaryCaret))
  }

  /** Carets at the given offsets, the first one primary. */
  fun setCaretOffsets(offsets: List<Int>) {
    require(offsets.isNotEmpty())
    removeSecondaryCarets()
    primaryCaret.moveToOffset(offsets.first())
    offsets.drop(1).forEach { addCaret(it) }
  }
}

class SelectionModel(private val caretModel: CaretModel) {
  val selectionStart: Int get() = caretModel.primaryCaret.selectionStart
  val selectionEnd: Int get() = caretModel.primaryCaret.selectionEnd
  val selectedText: String? get() = if (hasSelection()) caretModel.document.text.substring(selectionStart, selectionEnd) else null
  fun hasSelection() = caretModel.primaryCaret.hasSelection()
  fun setSelection(start: Int, end: Int) = caretModel.primaryCaret.setSelection(start, end)
  fun removeSelection() = caretModel.primaryCaret.removeSelection()
}

open class Editor(val document: Document, val project: Project?, val virtualFile: VirtualFile?) {
  val caretModel = CaretModel(document)
  val selectionModel = SelectionModel(caretModel)
  @Volatile var isDisposed: Boolean = false
    internal set
  /** The highlighters and the inlays shown in the editor. */
  val markupModel = com.intellij.openapi.editor.markup.MarkupModel()
  val inlayModel = InlayModel()
  /** The editor's Swing component. */
  open val component: javax.swing.JComponent by lazy { javax.swing.JPanel() }

  /** Types [text] at each caret (replacing its selection), last caret first so the offsets hold. */
  fun type(text: String) {
    for (caret in caretModel.allCarets.reversed()) {
      val start = minOf(caret.selectionStart, caret.selectionEnd)
      val end = maxOf(caret.selectionStart, caret.selectionEnd)
      document.replaceString(start, end, text)
      caret.moveToOffset(start + text.length)
    }
  }

  fun offsetToLogicalPosition(offset: Int): LogicalPosition = document.getLineNumber(offset).let { LogicalPosition(it, offset - document.getLineStartOffset(it)) }
  fun offsetToVisualPosition(offset: Int): VisualPosition = offsetToLogicalPosition(offset).let { VisualPosition(it.line, it.column) }
  fun logicalPositionToOffset(position: LogicalPosition): Int = document.getLineStartOffset(position.line) + position.column
}
