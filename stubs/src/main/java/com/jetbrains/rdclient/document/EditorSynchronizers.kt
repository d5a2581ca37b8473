// Stand-in for the frontend's document helpers (host code, not fetched): an editor's synchronizer and its
// text control id (its file and its number among the editors made).
package com.jetbrains.rdclient.document

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.impl.EditorImpl
import com.jetbrains.rd.ide.editor.EditorSynchronizerBase
import com.jetbrains.rd.ide.model.TextControlId
import java.util.WeakHashMap

private val synchronizers = WeakHashMap<Editor, EditorSynchronizerBase>()
private val numbers = WeakHashMap<Editor, Int>()

fun Editor.getEditorSynchronizer(): EditorSynchronizerBase? =
  (this as? EditorImpl)?.let { e -> synchronized(synchronizers) { synchronizers.getOrPut(e) { EditorSynchronizerBase(e) } } }

val Editor.editorSynchronizer: Any? @JvmName("editorSynchronizerOf") get() = getEditorSynchronizer()

@JvmName("textControlIdOf")
fun Editor.getTextControlId(): TextControlId? = textControlId

val Editor.textControlId: TextControlId?
  get() {
    val file = virtualFile ?: EditorFactory.getInstance().getFile(document) ?: return null
    val number = synchronized(numbers) { numbers.getOrPut(this) { numbers.size + 1 } }
    return TextControlId(file.path, number)
  }

/** The id the backend knows a document by: the path of its file (a document without a file has none). */
fun com.intellij.openapi.editor.Document.getDocumentId(project: com.intellij.openapi.project.Project): com.jetbrains.rd.ide.model.RdDocumentId? =
  EditorFactory.getInstance().getFile(this)?.let { com.jetbrains.rd.ide.model.RdDocumentId(it.path) }
