package com.jetbrains.rdserver.sessions

import com.intellij.codeWithMe.ClientId
import com.intellij.platform.split.connection.U.M
import com.intellij.platform.split.connection.U.J.w.q
import com.intellij.platform.split.connection.registry.WireConnection
import com.intellij.platform.split.connection.registry.WireEntry
import com.intellij.platform.split.connection.registry.WireEntryInfo
import com.intellij.platform.split.connection.registry.WireSession
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.IScheduler
import com.jetbrains.rdserver.connection.ConnectionSession
import com.jetbrains.rdserver.connection.ConnectionState
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A client session's connection manager on the host: the connections it handles (each kept while its lifetime
 * lasts) and the confirmations it asks of the host's user before a client joins (the subclass asks).
 */
abstract class ConfirmationPrompter(private val clientId: ClientId) {
  private val entries = CopyOnWriteArrayList<WireEntry>()

  /** The connections handled so far and still alive. */
  fun connections(): List<WireEntry> = entries.toList()

  /** Takes a made connection: kept in [connections] until [lifetime] ends. */
  fun handleConnection(lifetime: Lifetime, connection: q, scheduler: IScheduler, autoStart: Boolean) {
    val entry = WireEntry(WireEntryInfo(WireConnection(lifetime), WireSession(connection.name, connection.id, clientId, connection)))
    entries += entry
    lifetime.onTermination { entries -= entry }
  }

  abstract suspend fun prompt(request: Any?, details: Any?): Any?
  abstract suspend fun promptAll(request: Any?, details: Any?, clients: Any?, modal: Boolean): Any?
  abstract fun askForConfirmationIfNeeded(clientId: String, clientInfo: ClientInfo, wire: M, state: CompletableFuture<ConnectionState>)
  abstract fun onSessionTerminated(session: ConnectionSession)
}
