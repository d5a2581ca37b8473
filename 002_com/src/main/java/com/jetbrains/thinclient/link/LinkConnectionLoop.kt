package com.jetbrains.thinclient.link

import com.intellij.openapi.diagnostic.logger
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.thinclient.session.ClientSession
import com.jetbrains.thinclient.startup.ClientEndpoint
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.net.URI

/** A request to the link loop: drop the connection, or connect to a link. */
sealed interface Command

/** What opening a link takes: the user's name and the link. */
class ConnectionFlowArguments(val userName: String, val url: URI)

/** The client's link loop: one connection at a time, for [userName]; it ends with [lifetime]. */
internal class LinkConnectionLoop(val userName: String, private val lifetime: LifetimeDefinition) {
  /** A running connection: the host end it follows and its job. */
  class ConnectionProcess(val urlFlow: MutableStateFlow<ClientEndpoint>, val job: Job)

  object Disconnect : Command

  class NewConnection(val url: URI) : Command

  fun terminate() = lifetime.terminate()

  suspend fun trackConnection(urlFlow: StateFlow<ClientEndpoint>, session: ClientSession): Nothing =
    session.connectWithUserName(urlFlow, userName)

  companion object {
    val logger = logger<LinkConnectionLoop>()
  }
}
