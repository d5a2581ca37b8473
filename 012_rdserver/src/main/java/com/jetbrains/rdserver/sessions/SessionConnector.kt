package com.jetbrains.rdserver.sessions

import java.net.InetSocketAddress

/** Connects a session to an address. */
fun interface SessionConnector {
  suspend fun connect(address: InetSocketAddress)
}
