// Stand-in for the IDE platform's client id (host code, not fetched): names the local or a remote client.
package com.intellij.codeWithMe

data class ClientId(val value: String) {
  companion object {
    @JvmStatic
    val localId = ClientId("Host")

    @Volatile private var current: ClientId = localId

    @JvmStatic
    fun getCurrent(): ClientId = current

    /** Runs [action] as [clientId], then puts the previous client back. */
    @JvmStatic
    fun <T> withClientId(clientId: ClientId, action: () -> T): T {
      val previous = current
      current = clientId
      try {
        return action()
      } finally {
        current = previous
      }
    }
  }
}
