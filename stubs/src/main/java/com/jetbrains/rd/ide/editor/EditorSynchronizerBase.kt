// Stand-in for the frontend's editor synchronizer (host code, not fetched): tells the backend an editor's
// visible area; a flush sends the last area set on the editor's viewport.
package com.jetbrains.rd.ide.editor

import com.intellij.openapi.editor.impl.EditorImpl
import com.jetbrains.rd.ide.model.TextControlId

open class EditorSynchronizerBase(val editor: EditorImpl) {
  /** The visible area (y, height in pixels) last sent. */
  @Volatile var sentVisibleArea: Pair<Int, Int>? = null
    private set

  /** Whether the editor was opened on the backend (and with focus). */
  @Volatile var openedWithFocus: Boolean? = null
    private set

  fun openEditor(requestFocus: Boolean, descriptor: com.jetbrains.rd.ide.model.RdOpenFileDescriptor) { openedWithFocus = requestFocus }

  fun flushVisibleAreaChangesQueue() {
    val viewport = editor.scrollPane.viewport
    sentVisibleArea = viewport.viewPosition.y to viewport.extentSize.height
  }
}

fun TextControlId.toDebugString(): String = "$documentPath#$editorNumber"
