// Written from its callers (HoverPopupHostSetup): the host's editors that a client's text controls stand for. A text
// control id names the file and the editor on it, counted from 1 in the order the editors were opened.
package com.jetbrains.rdserver.editors

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.jetbrains.rd.ide.model.TextControlId

class BackendEditorHost(private val session: ClientAppSession) {
  fun tryGetOwnRemoteEditor(id: TextControlId): Editor? =
    EditorFactory.getInstance().allEditors.filter { !it.isDisposed && it.virtualFile?.path == id.documentPath }.getOrNull(id.editorNumber - 1)

  companion object {
    fun getInstance(session: ClientAppSession): BackendEditorHost = session.getService(BackendEditorHost::class.java)
  }
}
