package com.jetbrains.rdserver.sshAgentProxy

import java.net.StandardProtocolFamily
import java.net.UnixDomainSocketAddress
import java.nio.channels.Channels
import java.nio.channels.ServerSocketChannel
import java.nio.file.Files
import java.nio.file.Path

/** The agent end as a Unix domain socket file; the key is the socket's path. */
open class UnixDomainSocketAgentIpcFactory : SshAgentIpcFactory {
  override fun exists(key: String): Boolean = Files.exists(Path.of(key))

  override fun generateKey(): String =
    Files.createTempDirectory("ssh-agent").resolve("agent.sock").toString()

  override fun create(key: String): SshAgentIpc = UnixDomainSocketAgentIpc(key)
}

class UnixDomainSocketAgentIpc(override val key: String) : SshAgentIpc {
  private var server: ServerSocketChannel? = null

  override val isOpen: Boolean get() = server?.isOpen == true
  override val requesterProcessInfo: String? get() = null

  override fun open() {
    val channel = ServerSocketChannel.open(StandardProtocolFamily.UNIX)
    try {
      channel.bind(UnixDomainSocketAddress.of(key))
    }
    catch (e: Throwable) {
      channel.close()
      throw e
    }
    server = channel
  }

  override fun accept(): SshAgentIpc.Streams {
    val channel = (server ?: throw java.nio.channels.ClosedChannelException()).accept()
    return SshAgentIpc.Streams(Channels.newInputStream(channel), Channels.newOutputStream(channel)) { channel.close() }
  }

  override fun close() {
    server?.close()
  }

  override fun cleanup() {
    Files.deleteIfExists(Path.of(key))
  }
}
