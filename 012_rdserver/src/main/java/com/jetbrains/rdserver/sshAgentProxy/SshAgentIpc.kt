package com.jetbrains.rdserver.sshAgentProxy

import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream

/** The local end the ssh tools talk to as their agent (SSH_AUTH_SOCK): opened, accepts connections, closed, cleaned up. */
interface SshAgentIpc : Closeable {
  val key: String
  val isOpen: Boolean
  /** What is known of the process that sent the current request, passed on with it. */
  val requesterProcessInfo: String?

  fun open()
  fun accept(): Streams
  fun cleanup()

  class Streams(val inputStream: InputStream, val outputStream: OutputStream, private val onClose: () -> Unit) : Closeable {
    override fun close() = onClose()
  }
}

interface SshAgentIpcFactory {
  fun exists(key: String): Boolean
  fun generateKey(): String
  fun create(key: String): SshAgentIpc
}
