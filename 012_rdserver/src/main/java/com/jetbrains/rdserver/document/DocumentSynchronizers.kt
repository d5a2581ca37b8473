// Written from its caller (BackendEditorHostKt): the synchronizer of a document a client has open, by its id (the
// file path); one per session and document, through the session's patch engine. None for a file that is not there.
package com.jetbrains.rdserver.document

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.document.DocumentSynchronizer
import com.jetbrains.rd.ide.document.PatchEngineDocumentSynchronizer
import com.jetbrains.rdserver.requests.engine
import java.io.File
import java.util.concurrent.ConcurrentHashMap

private val synchronizers = ConcurrentHashMap<Pair<ClientAppSession, String>, DocumentSynchronizer>()

fun String.toSynchronizerOrNull(session: ClientAppSession): DocumentSynchronizer? {
  val file = VirtualFile(File(this))
  if (!file.exists() || file.isDirectory) return null
  return synchronizers.computeIfAbsent(session to file.path) {
    PatchEngineDocumentSynchronizer(EditorFactory.getInstance().getDocument(file), file.path, session.engine)
  }
}
