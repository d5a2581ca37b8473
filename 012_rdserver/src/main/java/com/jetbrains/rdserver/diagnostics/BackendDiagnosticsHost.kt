// Written from its callers (BackendDiagnosticsUtilKt): per client session, asks the client for its logs; the answer
// is the id under which the client sent its log archive, or null when it sent none.
package com.jetbrains.rdserver.diagnostics

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.codeWithMe.model.clientLogsModel
import java.util.UUID

class BackendDiagnosticsHost(private val session: ClientAppSession) {
  suspend fun getLog(): UUID? = session.protocol.clientLogsModel.getLog.startSuspending(Unit)?.uuid

  companion object {
    fun getInstance(session: ClientAppSession): BackendDiagnosticsHost = session.getService(BackendDiagnosticsHost::class.java)
  }
}
