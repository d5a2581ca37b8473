// Stand-in for the IDE platform's editor factory (host code, not fetched): makes editors on documents,
// one document per file (read from disk, written back when saved), and releases them.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class EditorFactory private constructor() {
  private val editors = CopyOnWriteArrayList<EditorImpl>()
  private val documents = ConcurrentHashMap<VirtualFile, Document>()

  val allEditors: Array<Editor> get() = editors.toTypedArray()

  fun getDocument(file: VirtualFile): Document = documents.computeIfAbsent(file) { Document(String(it.contentsToByteArray(), Charsets.UTF_8)) }

  /** The file [document] was read from; null for a document of no file. */
  fun getFile(document: Document): VirtualFile? = documents.entries.firstOrNull { it.value === document }?.key

  /** Writes the documents whose text differs from their file's (files gone or renamed meanwhile are left). */
  fun saveAllDocuments() = documents.forEach { (file, document) -> if (file.exists() && file.ioFile.readText() != document.text) file.ioFile.writeText(document.text) }

  fun saveDocument(file: VirtualFile) { documents[file]?.let { file.ioFile.writeText(it.text) } }

  fun createEditor(document: Document, project: Project?, file: VirtualFile?): EditorImpl = EditorImpl(document, project, file).also { editors += it }

  fun releaseEditor(editor: Editor) {
    editors.remove(editor)
    editor.isDisposed = true
  }

  companion object {
    private val instance = EditorFactory()
    @JvmStatic
    fun getInstance(): EditorFactory = instance
  }
}
