// Written from its callers (BackendEditorHostKt, BackendUndoSpy): per client session, the patch engine that carries
// the host's document, caret and command changes to the client, and the scope its jobs run in (ends with the session).
package com.jetbrains.rdserver.requests

import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.requests.PatchEngine
import com.jetbrains.rd.ide.requests.RdPatchEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

class BackendPatchEngineHost(private val session: ClientAppSession) : Disposable {
  val engine: PatchEngine = RdPatchEngine()
  val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  override fun dispose() = scope.cancel()

  companion object {
    fun getInstance(session: ClientAppSession): BackendPatchEngineHost = session.getService(BackendPatchEngineHost::class.java)
  }
}

val ClientAppSession.engine: PatchEngine get() = BackendPatchEngineHost.getInstance(this).engine

@JvmName("engineOf")
fun ClientAppSession.getEngine(): PatchEngine = engine
