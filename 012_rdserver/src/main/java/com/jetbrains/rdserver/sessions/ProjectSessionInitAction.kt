/*
 * Holds a listener's before-initialization hook for a project session until the action is invoked,
 * then passes it the stored lifetime and session. Each invoke fires the hook again.
 */
package com.jetbrains.rdserver.sessions

import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteClientSessionListener
import com.jetbrains.rdserver.core.RemoteProjectSessionImpl

internal class ProjectSessionInitAction(
  private val listener: RemoteClientSessionListener,
  private val lifetimeDefinition: LifetimeDefinition,
  private val projectSession: RemoteProjectSessionImpl,
) {
  suspend operator fun invoke() {
    listener.beforeProjectSessionInitialized(lifetimeDefinition, projectSession)
  }
}
