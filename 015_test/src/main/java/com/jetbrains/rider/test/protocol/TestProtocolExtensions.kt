package com.jetbrains.rider.test.protocol

import com.intellij.openapi.application.Application
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.reactive.ViewableSet
import com.jetbrains.rdclient.client.frontendSession
import com.jetbrains.rider.protocol.IProtocolHostWithBackend
import com.jetbrains.rider.protocol.protocolManager

// Shortcut to retrieve backend protocol when there is just one protocol host
// If there is none or more than one, this will fail
val Application.testProtocolHost : IProtocolHostWithBackend
  get() = this.protocolManager.protocolHosts.single()

/**
 * Delegates to frontendSession.
 */
val Application.testFrontendSession : ClientAppSession
  get() = this.frontendSession

/**
 * Fails the same way as testProtocolHost unless exactly one host exists.
 */
val Application.testProtocol : IProtocol
  get() = testProtocolHost.protocol

val Application.testProtocolHosts : ViewableSet<IProtocolHostWithBackend>
  get() = this.protocolManager.protocolHosts

/**
 * Returns one protocol per host, or an empty list when there are no hosts.
 */
val Application.testProtocols : List<IProtocol>
  get() = testProtocolHosts.map { it.protocol }
