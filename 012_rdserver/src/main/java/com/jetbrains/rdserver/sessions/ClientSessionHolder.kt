package com.jetbrains.rdserver.sessions

import com.intellij.openapi.client.ClientSession

abstract class ClientSessionHolder(session: ClientSession) {
  val clientSession: ClientSession = session

  protected abstract val connectionManager: ConfirmationPrompter

  companion object
}
