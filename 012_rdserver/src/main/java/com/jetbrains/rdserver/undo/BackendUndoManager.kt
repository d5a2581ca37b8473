// Written from its caller (BackendUndoSpy): the host's undo manager for a project with remote clients: whether an
// undo or redo runs, whether a client's undo request is being processed, the client file id of a document, and the
// number of the next backend patch (its flow state).
package com.jetbrains.rdserver.undo

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.command.undo.DocumentReference
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rdserver.vfs.bind
import java.util.concurrent.atomic.AtomicInteger

class BackendUndoManager(private val project: Project) : UndoManager() {
  @Volatile override var isUndoInProgress: Boolean = false
  @Volatile override var isRedoInProgress: Boolean = false
  @Volatile private var frontendRequests = 0

  fun isFrontendRequestProcessing(): Boolean = frontendRequests > 0

  fun getFileId(session: ClientAppSession, docRef: DocumentReference): RdFileId? =
    FileDocumentManager.getInstance().getFile(docRef.document)?.bind(session)

  companion object {
    private val flow = AtomicInteger()

    fun flowState(): Int = flow.get()

    fun setFlowState(state: Int) = flow.set(state)
  }
}
