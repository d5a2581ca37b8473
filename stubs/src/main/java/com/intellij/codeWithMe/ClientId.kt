// Stand-in for the IDE platform's client id (host code, not fetched): names the local or a remote client.
package com.intellij.codeWithMe

data class ClientId(val value: String) {
  companion object {
    @JvmStatic
    val localId = ClientId("Host")
  }
}
