package com.jetbrains.rdserver.unattendedHost.connection

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.openapi.util.Key
import com.jetbrains.rdserver.ports.Port
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.security.SecureRandom
import java.util.Base64

/**
 * The unattended host's listening side: once started it listens on a port for clients and hands out a direct
 * join link that carries the address and a one-time join token.
 */
class UnattendedModeManagerImpl {
  /** Where the host listens, and the token a client must bring. */
  class Info(val address: Pair<InetAddress, Int>, val joinToken: String)

  @Volatile
  var isUnattendedMode: Boolean = false
    private set

  @Volatile
  private var info: Info? = null
  private var serverSocket: ServerSocket? = null

  fun setUnattendedMode(value: Boolean) {
    isUnattendedMode = value
  }

  /** Listens on [port] of [address] (loopback when none is given) and makes a new join token. */
  @Synchronized
  fun initUnattendedMode(address: InetAddress?, port: Port): Info {
    serverSocket?.close()
    val socket = ServerSocket()
    socket.bind(InetSocketAddress(address ?: InetAddress.getLoopbackAddress(), port.number))
    serverSocket = socket
    val token = ByteArray(16).also { SecureRandom().nextBytes(it) }
    return Info(socket.inetAddress to socket.localPort, Base64.getUrlEncoder().withoutPadding().encodeToString(token)).also { info = it }
  }

  /** The link a client joins by, null before the host listens. */
  fun remoteDevDirectLink(): String? = info?.let { "tcp://${it.address.first.hostAddress}:${it.address.second}#jt=${it.joinToken}" }

  fun openProject(path: String): Project = ProjectManagerEx.getInstanceEx().openProject(File(path).name, path)

  /** Stops listening. */
  @Synchronized
  fun stop() {
    serverSocket?.close()
    serverSocket = null
    info = null
  }

  companion object {
    /** The link of the project the host opened for its clients. */
    @JvmField
    val UNATTENDED_HOST_PROJECT_LINK_KEY = Key.create<String?>("unattended.host.project.link")

    /** Whether the host trusts every project it opens (system property `rdserver.trust.all.projects`). */
    val shouldTrustAllProjects: Boolean get() = java.lang.Boolean.getBoolean("rdserver.trust.all.projects")

    fun getInstance(): UnattendedModeManagerImpl = ApplicationManager.getApplication().getService(UnattendedModeManagerImpl::class.java)

    /** "true"/"1" and "false"/"0" (any case); null for anything else. */
    fun toBooleanWithNumerics(value: String?): Boolean? = when (value?.trim()?.lowercase()) {
      "true", "1" -> true
      "false", "0" -> false
      else -> null
    }
  }
}
