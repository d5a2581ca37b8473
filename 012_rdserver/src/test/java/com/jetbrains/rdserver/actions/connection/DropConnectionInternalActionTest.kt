package com.jetbrains.rdserver.actions.connection

import com.intellij.openapi.client.ClientSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.platform.split.connection.TransportType
import com.intellij.platform.split.connection.U.M
import com.intellij.platform.split.connection.config.transport.buffering.Frame
import com.intellij.platform.split.connection.creators.TransportInfo
import com.intellij.platform.split.connection.reconnect.DelaySetter
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.platform.protocol.EdtScheduler
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.connection.ConnectionSession
import com.jetbrains.rdserver.connection.ConnectionState
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.sessions.ClientInfo
import com.jetbrains.rdserver.sessions.ClientSessionHolder
import com.jetbrains.rdserver.sessions.ConfirmationPrompter
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.time.Duration

class DropConnectionInternalActionTest {
  @Test
  fun `drops the live connections of a remote client, not the ended ones`() {
    val session = RemoteAppSessionImpl("guest", Protocol("guest"))
    val prompter = object : ConfirmationPrompter(session.clientId) {
      override suspend fun prompt(request: Any?, details: Any?): Any? = null
      override suspend fun promptAll(request: Any?, details: Any?, clients: Any?, modal: Boolean): Any? = null
      override fun askForConfirmationIfNeeded(clientId: String, clientInfo: ClientInfo, wire: M, state: CompletableFuture<ConnectionState>) {}
      override fun onSessionTerminated(session: ConnectionSession) {}
    }
    session.registerService(ClientSessionHolder::class.java, object : ClientSessionHolder(ClientSession(session.clientId)) {
      override val connectionManager = prompter
    })
    val released = mutableListOf<String>()
    val sender = object : DelaySetter {
      override val isAlive = true
      override fun send(frame: Frame) {}
      override suspend fun receive(): Frame = throw UnsupportedOperationException()
      override fun setDelay(delay: Duration) {}
    }
    val target = object : TransportInfo.Target {
      override fun accept(frame: ByteBuffer) {}
      override suspend fun awaitConnected(): Any = Unit
    }
    val ended = LifetimeDefinition()
    for ((id, lifetime) in listOf("live" to LifetimeDefinition(), "ended" to ended)) {
      prompter.handleConnection(lifetime, TransportInfo(id, id, TransportType.Direct, sender, target) { released += id }, EdtScheduler, true)
    }
    ended.terminate()
    ClientSessionsManager.addConnectedSession(session)
    try {
      DropConnectionInternalAction.terminateWireTransport()
    } finally {
      ClientSessionsManager.removeConnectedSession(session)
    }
    assertEquals(listOf("live"), released)
  }
}
