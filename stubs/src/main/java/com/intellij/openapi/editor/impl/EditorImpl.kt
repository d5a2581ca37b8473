// Stand-in for the IDE platform's editor implementation (host code, not fetched).
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class EditorImpl(document: Document, project: Project?, virtualFile: VirtualFile?) : Editor(document, project, virtualFile),
  com.intellij.openapi.util.UserDataHolder by com.intellij.openapi.util.UserDataHolderBase() {
  override fun toString() = "EditorImpl(${virtualFile?.name})"

  /** The data an action in this editor runs with: the editor and its project. */
  val dataContext: com.intellij.openapi.actionSystem.DataContext
    get() = com.intellij.openapi.actionSystem.MapDataContext(mapOf("editor" to this, "project" to project))

  /** The visible area: a scroll pane over the editor's lines. */
  val scrollPane: javax.swing.JScrollPane by lazy { javax.swing.JScrollPane() }
  /** The editor's whole panel, with [scrollPane] in it. */
  override val component: javax.swing.JComponent by lazy { javax.swing.JPanel(java.awt.BorderLayout()).also { it.add(scrollPane) } }
  var editorKind: com.intellij.openapi.editor.EditorKind = com.intellij.openapi.editor.EditorKind.MAIN_EDITOR
  @Volatile var isPaintingSuppressed = false; private set
  fun suppressPainting(suppress: Boolean) { isPaintingSuppressed = suppress }
  val lineHeight: Int get() = 16
  /** No folding or soft wraps here: a visual position is the logical one; columns are 8 pixels wide. */
  fun visualToLogicalPosition(position: com.intellij.openapi.editor.VisualPosition) =
    com.intellij.openapi.editor.LogicalPosition(position.line, position.column)
  fun xyToLogicalPosition(point: java.awt.Point) = com.intellij.openapi.editor.LogicalPosition(point.y / lineHeight, point.x / 8)
  val preferredHeight: Int get() = lineHeight * document.lineCount

  /** Disposed together with the editor. */
  val disposable: com.intellij.openapi.Disposable = com.intellij.openapi.Disposable { }
}
