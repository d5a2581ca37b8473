// Stand-in for the IDE platform's per-client editor manager (host code, not fetched): which client an editor
// was opened for.
package com.intellij.openapi.editor

import com.intellij.codeWithMe.ClientId
import java.util.Collections
import java.util.WeakHashMap

class ClientEditorManager {
  companion object {
    private val owners = Collections.synchronizedMap(WeakHashMap<Editor, ClientId>())

    /** The client [editor] belongs to, null for an editor no client opened. */
    @JvmStatic fun getClientId(editor: Editor): ClientId? = owners[editor]

    @JvmStatic fun assignClientId(editor: Editor, clientId: ClientId) { owners[editor] = clientId }
  }
}
