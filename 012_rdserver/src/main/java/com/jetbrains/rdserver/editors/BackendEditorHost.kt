// Written from its callers (HoverPopupHostSetup, BackendEditorHostKt, BackendUndoSpy, RdBalloon): the host's editors that a client's text controls stand for. A text
// control id names the file and the editor on it, counted from 1 in the order the editors were opened.
package com.jetbrains.rdserver.editors

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.jetbrains.rd.ide.model.RdCaretStateItem
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rdserver.requests.engine

/** An editor kept in step with the client's text control: the caret state goes through the session's patch engine. */
class EditorSynchronizer(val editor: Editor, private val id: TextControlId, private val session: ClientAppSession) {
  fun sendInitialCaretState() =
    session.engine.getCurrentChangeScope().pushChange(RdCaretStateItem(id, editor.caretModel.allCarets.map { it.offset }))
}

/** The text control id of an editor the host shows to a client, if it shows it. */
fun Editor.getTextControlId(): TextControlId? {
  val path = virtualFile?.path ?: return null
  val same = EditorFactory.getInstance().allEditors.filter { !it.isDisposed && it.virtualFile?.path == path }
  return same.indexOf(this).takeIf { it >= 0 }?.let { TextControlId(path, it + 1) }
}

class BackendEditorHost(private val session: ClientAppSession) {
  fun tryGetSynchronizer(id: TextControlId): EditorSynchronizer? = tryGetOwnRemoteEditor(id)?.let { EditorSynchronizer(it, id, session) }

  fun tryGetOwnRemoteEditor(id: TextControlId): Editor? =
    EditorFactory.getInstance().allEditors.filter { !it.isDisposed && it.virtualFile?.path == id.documentPath }.getOrNull(id.editorNumber - 1)

  companion object {
    fun getInstance(session: ClientAppSession): BackendEditorHost = session.getService(BackendEditorHost::class.java)

    /** The id of the client's text control that shows [editor], if the session has one for it. */
    fun textControlIdForSession(editor: Editor, session: ClientAppSession): TextControlId? =
      editor.getTextControlId()?.takeIf { getInstance(session).tryGetOwnRemoteEditor(it) === editor }
  }
}
