// Stand-in for the IDE platform's client id (host code, not fetched): names the local or a remote client.
package com.intellij.codeWithMe

data class ClientId(val value: String) {
  companion object {
    @JvmStatic
    val localId = ClientId("Host")

    @Volatile private var currentId: ClientId = localId

    /** The client the running code works for. */
    @JvmStatic
    val current: ClientId get() = currentId

    /** The same, or null where no client is known (the stand-in always knows one). */
    @JvmStatic
    val currentOrNull: ClientId? get() = currentId

    /** A coroutine context that runs its code as the current client. */
    @JvmStatic
    fun coroutineContext(): kotlin.coroutines.CoroutineContext = current.asContextElement()

    /** Makes [clientId] the current client of this thread's code. */
    internal fun setCurrent(clientId: ClientId) { currentId = clientId }

    /** Runs [action] as [clientId] (named explicitly), then puts the previous client back. */
    @JvmStatic
    fun <T> withExplicitClientId(clientId: ClientId, action: () -> T): T = withClientId(clientId, action)

    /** Runs [action] as [clientId], then puts the previous client back. */
    @JvmStatic
    fun <T> withClientId(clientId: ClientId, action: () -> T): T {
      val previous = currentId
      currentId = clientId
      try {
        return action()
      } finally {
        currentId = previous
      }
    }
  }
}
