// Stand-in for the IDE protocol's patch engine (host code, not fetched): sessions nest; items pushed into the current
// session's change scope accumulate until the patch is built; a session completes when it is closed.
package com.jetbrains.rd.ide.requests

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.ChangeReason
import com.jetbrains.rd.ide.model.RdPatch
import com.jetbrains.rd.ide.model.RdPatchItem
import kotlinx.coroutines.CompletableDeferred

class ChangeScope {
  val items = java.util.concurrent.CopyOnWriteArrayList<RdPatchItem>()
  fun pushChange(item: RdPatchItem) { items += item }
}

class PatchSession(val name: String, val isCommand: Boolean) {
  val changeScope = ChangeScope()
  internal val completed = CompletableDeferred<Unit>()

  fun buildPatchAndClear(): RdPatch = RdPatch(changeScope.items.toList()).also { changeScope.items.clear() }

  suspend fun awaitCompleted() = completed.await()
}

/** An open session; closing it closes the session in its engine. */
class PatchSessionToken(val session: PatchSession, private val engine: PatchEngine) : AutoCloseable {
  override fun close() = engine.closeCurrentSession("closed: ${session.name}")
}

interface PatchEngine {
  val hasActivePatch: Boolean
  fun softAssertThereIsNoActivePatch(message: String)
  fun openAccumulatingSession(isCommand: Boolean, name: String, reason: ChangeReason? = null, commandClass: Class<*>? = null,
                              session: ClientAppSession? = null): PatchSessionToken
  fun closeCurrentSession(message: String)
  fun getCurrentChangeScope(): ChangeScope
}

open class RdPatchEngine : PatchEngine {
  private val sessions = ArrayDeque<PatchSession>()
  private val log = com.intellij.openapi.diagnostic.Logger.getInstance(RdPatchEngine::class.java)

  val currentSession: PatchSession? get() = synchronized(sessions) { sessions.lastOrNull() }

  override val hasActivePatch: Boolean get() = currentSession != null

  override fun softAssertThereIsNoActivePatch(message: String) {
    if (hasActivePatch) log.warn("active patch: $message")
  }

  override fun openAccumulatingSession(isCommand: Boolean, name: String, reason: ChangeReason?, commandClass: Class<*>?, session: ClientAppSession?): PatchSessionToken {
    val opened = PatchSession(name, isCommand)
    synchronized(sessions) { sessions.addLast(opened) }
    return PatchSessionToken(opened, this)
  }

  override fun closeCurrentSession(message: String) {
    val closed = synchronized(sessions) { sessions.removeLastOrNull() } ?: return
    closed.completed.complete(Unit)
  }

  override fun getCurrentChangeScope(): ChangeScope = currentSession?.changeScope ?: error("no patch session is open")
}
