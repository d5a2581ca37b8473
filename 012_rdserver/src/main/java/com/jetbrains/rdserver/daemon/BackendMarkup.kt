// Written from their callers (BackendEditorHostKt, BackendUndoSpy): per client session, the markup contributors that
// send a document's or editor's highlighters to the client (asked to send their whole state again after the client
// reloads), and the suppressors that hold markup updates back while a lifetime lives (e.g. during a command).
package com.jetbrains.rdserver.daemon

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class MarkupContributor(val key: Any) {
  @Volatile var recoveries: Int = 0
    private set

  /** Marks the whole markup state to be sent again. */
  fun recoverMarkupState() { recoveries++ }
}

class BackendMarkupHost(private val session: ClientAppSession) {
  private val contributors = ConcurrentHashMap<Any, MarkupContributor>()

  /** The contributor of [document] in [project], once the document has markup there. */
  fun getContributor(document: Document, project: Project): MarkupContributor? = contributors[document to project]

  fun getContributor(editor: Editor): MarkupContributor? = contributors[editor]

  companion object {
    fun getInstance(session: ClientAppSession): BackendMarkupHost = session.getService(BackendMarkupHost::class.java)
  }
}

class MarkupSuppressor {
  private val reasons = CopyOnWriteArrayList<String>()

  val isSuppressed: Boolean get() = reasons.isNotEmpty()

  fun suppress(lifetime: Lifetime, reason: String) {
    reasons += reason
    lifetime.onTermination { reasons -= reason }
  }
}

class BackendMarkupSuppressors(private val session: ClientAppSession) {
  private val global = MarkupSuppressor()

  fun getGlobalSuppressor(): MarkupSuppressor = global

  companion object {
    fun getInstance(session: ClientAppSession): BackendMarkupSuppressors = session.getService(BackendMarkupSuppressors::class.java)
  }
}
