package com.jetbrains.rdserver.sessions

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl

internal object ProjectSessionUtils {
  /** Makes the client's session of [project]; it ends with [lifetimeDefinition]. */
  fun setUp(appSession: RemoteAppSessionImpl, lifetimeDefinition: LifetimeDefinition, project: Project) {
    appSession.openProjectSession(project, lifetimeDefinition)
  }
}
