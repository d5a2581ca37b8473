/*
 * Runs as a queued update that drops one client's id from the active-clients list of every project
 * session in each remote client session.
 */
package com.intellij.cwm.plugin.users

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.forEachSession
import com.intellij.util.application
import com.intellij.util.ui.update.Update
import com.jetbrains.rd.ide.model.cwmActiveClientsModel
import com.jetbrains.rdserver.core.protocolModel

class FileClosedUpdate(private val currentClientId: ClientId) : Update(currentClientId) {
  override fun run() {
    application.forEachSession(ClientKind.REMOTE) { clientAppSession ->
      for (session in clientAppSession.projectSessions) {
        // The key is the client id's value, so removing an id that is not in the list changes
        // nothing.
        session.protocolModel.cwmActiveClientsModel.activeClients.remove(currentClientId.value)
      }
    }
  }
}
