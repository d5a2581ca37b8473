// Stand-in for the frontend's text control host (host code, not fetched): the editors of a session, the live
// editors the editor factory made.
package com.jetbrains.rdclient.editors

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.impl.EditorImpl

class FrontendTextControlHost(val session: ClientAppSession) {
  val editors: List<EditorImpl> get() = EditorFactory.getInstance().allEditors.filterIsInstance<EditorImpl>()

  companion object {
    @JvmStatic
    fun getInstance(session: ClientAppSession): FrontendTextControlHost = session.getService(FrontendTextControlHost::class.java)
  }
}
