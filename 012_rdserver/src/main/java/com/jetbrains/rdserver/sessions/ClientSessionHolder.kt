/*
 * Pairs a client session with an abstract prompter that subclasses supply. The companion fetches
 * the instance registered as a service of the given app session.
 */
package com.jetbrains.rdserver.sessions

import com.intellij.openapi.client.ClientSession

abstract class ClientSessionHolder(session: ClientSession) {
  val clientSession: ClientSession = session

  abstract val connectionManager: ConfirmationPrompter

  companion object {
    fun getInstance(session: com.intellij.openapi.client.ClientAppSession): ClientSessionHolder = session.getService(ClientSessionHolder::class.java)
  }
}
