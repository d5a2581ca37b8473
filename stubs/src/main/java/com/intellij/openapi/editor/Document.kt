// Stand-in for the IDE platform's document (host code, not fetched): text that can be edited, with
// listeners told of each change.
package com.intellij.openapi.editor

import java.util.concurrent.CopyOnWriteArrayList

open class Document(initialText: String = "") {
  private val builder = StringBuilder(initialText)
  private val listeners = CopyOnWriteArrayList<(offset: Int, oldText: String, newText: String) -> Unit>()
  @Volatile var modificationStamp: Long = 0
    private set

  val text: String get() = synchronized(builder) { builder.toString() }
  val textLength: Int get() = synchronized(builder) { builder.length }
  val lineCount: Int get() = text.count { it == '\n' } + 1

  fun getText(range: IntRange): String = text.substring(range.first, range.last + 1)
  fun getText(range: com.intellij.openapi.util.TextRange): String = text.substring(range.startOffset, range.endOffset)

  fun addChangeListener(listener: (offset: Int, oldText: String, newText: String) -> Unit) { listeners += listener }

  fun insertString(offset: Int, s: CharSequence) = replaceString(offset, offset, s)
  fun deleteString(start: Int, end: Int) = replaceString(start, end, "")

  fun replaceString(start: Int, end: Int, s: CharSequence) {
    val old: String
    synchronized(builder) {
      require(start in 0..end && end <= builder.length) { "range $start..$end out of 0..${builder.length}" }
      old = builder.substring(start, end)
      builder.replace(start, end, s.toString())
      modificationStamp++
    }
    listeners.forEach { it(start, old, s.toString()) }
  }

  fun setText(s: CharSequence) = replaceString(0, textLength, s)

  /** Whether trailing spaces are stripped when the document is saved. */
  @Volatile var isStripTrailingSpacesEnabled: Boolean = true
    private set
  @JvmName("changeStripTrailingSpacesEnabled")
  fun setStripTrailingSpacesEnabled(enabled: Boolean) { isStripTrailingSpacesEnabled = enabled }

  fun getLineNumber(offset: Int): Int = text.substring(0, offset).count { it == '\n' }
  fun getLineStartOffset(line: Int): Int = if (line == 0) 0 else text.withIndex().filter { it.value == '\n' }.elementAt(line - 1).index + 1
  fun getLineEndOffset(line: Int): Int = text.indexOf('\n', getLineStartOffset(line)).let { if (it < 0) textLength else it }
}
