package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.jetbrains.rd.ide.editor.toDebugString
import com.jetbrains.rd.ide.model.getDocumentsOperationModel
import com.jetbrains.rdclient.document.textControlId
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.protocol.getProtocolHost
import com.jetbrains.rider.test.asserts.shouldBeTrue
import com.jetbrains.rider.test.asserts.shouldNotBeNull
import com.jetbrains.rider.test.framework.flushQueues
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.waitBackend
import java.io.PrintStream
import java.util.WeakHashMap

// Editor checks and dumps the editor facade runs around a test block.

/** The frontend (idea) and backend (resharper) views of the open text controls, as text. */
class TextControlsDumps(val idea: String, val resharper: String)

private val daemonWatchers = WeakHashMap<Editor, GlobalDaemonWatcher>()

/**
 * Opens [file] in the project's file editors (selected) and returns its live editor, making one on the
 * file's document when none is open.
 */
fun openFileInEditor(project: Project, file: VirtualFile): EditorImpl {
  frameworkLogger.info("Open file in editor: '${file.path}'")
  FileEditorManager.getInstance(project).openFile(file, true)
  val factory = EditorFactory.getInstance()
  return factory.allEditors.filterIsInstance<EditorImpl>().lastOrNull { it.virtualFile == file && it.project == project && !it.isDisposed }
    ?: factory.createEditor(factory.getDocument(file), project, file)
}

/** Starts watching the editor's backend daemon for a global pass; the watcher lives as long as the editor. */
fun Editor.installGlobalDaemonWatcher() {
  synchronized(daemonWatchers) { daemonWatchers.getOrPut(this) { GlobalDaemonWatcher(this) } }
}

/**
 * The document is committed and the backend holds the same document for every live editor of it, and each
 * caret and selection lies inside the text.
 */
fun Document.assertIsConsistent(project: Project) {
  PsiDocumentManager.getInstance(project).commitAllDocuments()
  val backendDocuments = IdeBackend.getInstance(project).protocol.getDocumentsOperationModel().documents
  for (editor in EditorFactory.getInstance().allEditors.filter { it.document === this && !it.isDisposed && it.project == project }) {
    val id = editor.textControlId.shouldNotBeNull("Editor of '${editor.virtualFile?.path}' has no text control id")
    (backendDocuments[id] === this).shouldBeTrue("Backend document of ${id.toDebugString()} differs from the frontend one")
    for (caret in editor.caretModel.allCarets) {
      (caret.offset in 0..textLength && caret.selectionStart in 0..caret.selectionEnd && caret.selectionEnd <= textLength)
        .shouldBeTrue("Caret ${caret.offset} [${caret.selectionStart}, ${caret.selectionEnd}] is outside the text (length $textLength) of ${id.toDebugString()}")
    }
  }
}

/** The editor is alive, has a primary caret and its selection lies inside the text. */
fun EditorImpl.checkTextControlInternalState(project: Project) {
  (!isDisposed).shouldBeTrue("Editor $this is disposed")
  (this.project == project).shouldBeTrue("Editor $this belongs to ${this.project}, not $project")
  val length = document.textLength
  (caretModel.caretCount > 0).shouldBeTrue("Editor $this has no caret")
  (selectionModel.selectionStart in 0..selectionModel.selectionEnd && selectionModel.selectionEnd <= length)
    .shouldBeTrue("Selection [${selectionModel.selectionStart}, ${selectionModel.selectionEnd}] is outside the text (length $length) of $this")
}

/** Prints the selected editor's text with its carets and selections marked. */
fun dumpOpenedDocument(stream: PrintStream, project: Project) {
  val editor = FileEditorManager.getInstance(project).selectedTextEditor.shouldNotBeNull("No editor is open in $project")
  dumpDocument(stream, editor, true)
}

/** Dumps each live editor of the project as the frontend sees it and each document the backend holds. */
fun Project.getTextControlsDumps(): TextControlsDumps {
  val editors = EditorFactory.getInstance().allEditors.filter { it.project == this && !it.isDisposed }
  val idea = editors.joinToString("\n") { e ->
    "${e.textControlId?.toDebugString()}: carets ${e.caretModel.allCarets.map { it.offset }}, selection [${e.selectionModel.selectionStart}, ${e.selectionModel.selectionEnd}]"
  }
  val resharper = IdeBackend.getInstance(this).protocol.getDocumentsOperationModel().documents.entries
    .joinToString("\n") { (id, document) -> "${id.toDebugString()}: ${document.textLength} chars, ${document.lineCount} lines" }
  return TextControlsDumps(idea, resharper)
}

/** Lets changes made to files on disk reach the file system, the documents and the backend. */
fun Project.waitForExternalChangeProcessor() {
  LocalFileSystem.getInstance().refresh(false)
  flushQueues(getProtocolHost())
  waitBackend(getProtocolHost())
}
