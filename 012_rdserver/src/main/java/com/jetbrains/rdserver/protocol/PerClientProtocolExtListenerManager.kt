package com.jetbrains.rdserver.protocol

import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rdserver.core.RemoteProjectSessionImpl
import java.util.concurrent.CopyOnWriteArrayList

/** The protocol-extension listeners of a client: they are told of a project session once its messages may flow. */
class PerClientProtocolExtListenerManager {
  val listeners = CopyOnWriteArrayList<(RemoteProjectSessionImpl, Solution) -> Unit>()
  val started = CopyOnWriteArrayList<RemoteProjectSessionImpl>()

  fun startDeliveringMessages(session: RemoteProjectSessionImpl, solution: Solution) {
    started += session
    listeners.forEach { it(session, solution) }
  }
}
