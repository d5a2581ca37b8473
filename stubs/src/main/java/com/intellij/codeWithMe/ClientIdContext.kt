// Stand-in for the IDE platform's client id in a coroutine context (host code, not fetched): the coroutine's code
// runs as that client on every thread it resumes on.
package com.intellij.codeWithMe

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

class ClientIdContextElement(val clientId: ClientId) : ThreadContextElement<ClientId?> {
  companion object Key : CoroutineContext.Key<ClientIdContextElement>

  override val key: CoroutineContext.Key<*> get() = Key

  override fun updateThreadContext(context: CoroutineContext): ClientId? = ClientId.setThreadCurrent(clientId)

  override fun restoreThreadContext(context: CoroutineContext, oldState: ClientId?) { ClientId.setThreadCurrent(oldState) }
}

fun ClientId.asContextElement(): CoroutineContext = ClientIdContextElement(this)
