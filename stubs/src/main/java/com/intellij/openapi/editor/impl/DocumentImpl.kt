// Stand-in for the IDE platform's document implementation (host code, not fetched): a document that can be made
// read-only (then edits are refused).
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document

class DocumentImpl(text: CharSequence, acceptSlashR: Boolean = false) : Document(if (acceptSlashR) text.toString() else text.toString().replace("\r", "")) {
  @Volatile var isWritable: Boolean = true
    private set

  fun setReadOnly(readOnly: Boolean) {
    if (readOnly && isWritable) addChangeListener { _, _, _ -> if (!isWritable) throw IllegalStateException("the document is read-only") }
    isWritable = !readOnly
  }
}
