// Stand-in for the remote-development platform's project lifetime (host code, not fetched): alive until
// the project is disposed.
package com.jetbrains.rd.platform.util

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/** The project's lifetime, ended when the project is disposed (a project service). */
class ProjectLifetime : com.intellij.openapi.Disposable {
  val definition = LifetimeDefinition()
  override fun dispose() { definition.terminate() }
}

val Project.lifetime: Lifetime
  get() = if (isDisposed) Lifetime.Terminated else getService(ProjectLifetime::class.java).definition
