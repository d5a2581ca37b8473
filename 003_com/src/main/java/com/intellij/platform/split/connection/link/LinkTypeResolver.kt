package com.intellij.platform.split.connection.link

import com.intellij.codeWithMe.ClientId
import java.net.URI

/** What a client connects with: its id, the host end it connects to and the kind of connection. */
class ClientLinkSettings(val clientId: ClientId, val remoteEndpoint: URI, val connectionKind: String) {
  val clientIdValue: String get() = clientId.value
}

/** The kind of link a client connects through, for statistics: the scheme of the host end (`tcp`, `ssh` ...). */
object LinkTypeResolver {
  fun resolve(settings: ClientLinkSettings): String = settings.remoteEndpoint.scheme ?: "unknown"
}
