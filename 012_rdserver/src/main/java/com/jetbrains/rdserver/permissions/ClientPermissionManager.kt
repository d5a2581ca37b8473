// Written from its caller (BackendProjectViewDataProvider): what a client may do on the host. A controlling client
// (or the host's own user) may write files; a guest may not.
package com.jetbrains.rdserver.permissions

import com.intellij.openapi.client.ClientProjectSession

class ClientPermissionManager(private val session: ClientProjectSession) {
  fun hasFileWriteAccess(): Boolean = session.isController

  companion object {
    fun getInstance(session: ClientProjectSession): ClientPermissionManager = ClientPermissionManager(session)
  }
}
