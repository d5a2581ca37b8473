// The protocol's port-forwarding model, on the stand-in protocol framework: the host asks the controlling client
// whether a port may be forwarded back to it; the client answers through the handler it sets (declined until it does).
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.RdCall
import java.util.concurrent.ConcurrentHashMap

class PortForwardingModel {
  @Volatile var reverseForwardingConfirmation: (Int) -> Boolean = { false }
  val askReverseForwardingConfirmation = RdCall<Int, Boolean> { reverseForwardingConfirmation(it) }
  /** The host asks the client to open a URL in its browser. */
  val openUrlInBrowser = com.jetbrains.rd.util.reactive.Signal<String>()
}

private val portForwardingModels = ConcurrentHashMap<IProtocol, PortForwardingModel>()

val IProtocol.portForwardingModel: PortForwardingModel get() = portForwardingModels.computeIfAbsent(this) { PortForwardingModel() }
