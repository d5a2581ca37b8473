// Stand-in for the IDE platform's client id (host code, not fetched): names the local or a remote client.
package com.intellij.codeWithMe

data class ClientId(val value: String) {
  companion object {
    @JvmStatic
    val localId = ClientId("Host")

    @Volatile private var currentId: ClientId = localId
    /** Set on the threads a coroutine with a client id element runs on, while it runs there. */
    private val threadId = ThreadLocal<ClientId?>()

    /** The client the running code works for. */
    @JvmStatic
    val current: ClientId get() = threadId.get() ?: currentId

    /** The same, or null where no client is known (the stand-in always knows one). */
    @JvmStatic
    val currentOrNull: ClientId? get() = current

    /** A coroutine context that runs its code as the current client. */
    @JvmStatic
    fun coroutineContext(): kotlin.coroutines.CoroutineContext = current.asContextElement()

    /** Makes [clientId] the current client of this thread only (null: the process-wide one again); returns the previous. */
    internal fun setThreadCurrent(clientId: ClientId?): ClientId? = threadId.get().also { threadId.set(clientId) }

    /** Runs [action] as [clientId] (named explicitly), then puts the previous client back. */
    @JvmStatic
    fun <T> withExplicitClientId(clientId: ClientId, action: () -> T): T = withClientId(clientId, action)

    /** Runs [action] as [clientId], then puts the previous client back. */
    @JvmStatic
    fun <T> withClientId(clientId: ClientId, action: () -> T): T {
      val previous = currentId
      val previousOfThread = threadId.get()
      currentId = clientId
      if (previousOfThread != null) threadId.set(clientId)
      try {
        return action()
      } finally {
        currentId = previous
        if (previousOfThread != null) threadId.set(previousOfThread)
      }
    }
  }
}
