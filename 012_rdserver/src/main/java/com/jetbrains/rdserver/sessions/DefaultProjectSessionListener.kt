/*
 * When the default project is created, runs the shared project-session setup on it, using the app
 * session and lifetime given at construction.
 */
package com.jetbrains.rdserver.sessions

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.impl.DefaultProjectListener
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl

class DefaultProjectSessionListener internal constructor(
  private val appSession: RemoteAppSessionImpl,
  private val lifetimeDefinition: LifetimeDefinition,
) : DefaultProjectListener {

  /**
   * Hands everything to ProjectSessionUtils; the listener keeps no state beyond its two
   * constructor values.
   */
  override fun defaultProjectImplCreated(defaultProject: Project) {
    ProjectSessionUtils.setUp(appSession, lifetimeDefinition, defaultProject)
  }
}
