// Stand-in for the product frontend's protocol hosts (host code, not fetched): one host per backend, each
// with its protocol (actions run on the UI thread), session and lifetime.
package com.jetbrains.rider.protocol

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.platform.protocol.EdtRdDispatcher
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.threading.IScheduler

interface IProtocolHost {
  val id: String
  val protocol: IProtocol
  val session: ClientAppSession
  val lifetime: Lifetime
}

/** The backend process of a host, when it runs as one. */
class BackendProcess(val backendPid: Long)

interface IProtocolHostWithBackend : IProtocolHost {
  val resharperProcess: BackendProcess?
}

/** A protocol whose entities run on the UI thread. */
class QueuedProtocol(name: String) : Protocol(name) {
  override val scheduler: IScheduler = EdtRdDispatcher(name)
}

/** A host whose backend side runs in this process (the stand-in backend); it has no backend process. */
class InProcessProtocolHost(override val id: String) : IProtocolHostWithBackend {
  private val definition = LifetimeDefinition()
  override val protocol: IProtocol = QueuedProtocol(id)
  override val session: ClientAppSession = ClientAppSession(id, protocol)
  override val lifetime: Lifetime get() = definition
  override val resharperProcess: BackendProcess? get() = null

  fun terminate() = definition.terminate()
  override fun toString() = "InProcessProtocolHost($id)"
}
