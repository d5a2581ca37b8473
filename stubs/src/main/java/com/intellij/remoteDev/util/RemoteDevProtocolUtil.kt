// Stand-in for the remote-development platform's join links (host code, not fetched): connection details as
// link parameters, and links that carry them in their fragment.
package com.intellij.remoteDev.util

import java.net.URLEncoder

class SshLinkConnectionDetails(val configPath: String?, val projectPath: String, val host: String, val port: Int, val user: String) {
  fun toParams(): Map<String, String> = listOfNotNull(
    configPath?.let { "idePath" to it }, "projectPath" to projectPath, "host" to host, "port" to port.toString(), "user" to user,
  ).toMap()
}

object RemoteDevProtocolUtil {
  private fun fragment(params: Map<String, String>) = params.entries.joinToString("&") { (k, v) -> "$k=" + URLEncoder.encode(v, Charsets.UTF_8) }

  /** A link a browser opens (host from setting `remoteDev.link.host`, loopback by default). */
  @JvmStatic
  fun createHttpUrl(params: Map<String, String>): String = "http://${System.getProperty("remoteDev.link.host", "127.0.0.1")}/remote-dev#${fragment(params)}"

  /** The same parameters for the client launcher. */
  @JvmStatic
  fun createGatewayUrl(params: Map<String, String>): String = "remote-dev://connect#${fragment(params)}"
}
