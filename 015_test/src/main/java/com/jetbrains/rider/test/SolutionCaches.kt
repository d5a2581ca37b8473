/*
 * Switches solution cache persistence for tests by setting a flag on protocol hosts' shell models
 * and, when enabling, forcing workspace model caching through a lifetime-bound disposable.
 */
package com.jetbrains.rider.test

import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.util.application
import com.intellij.workspaceModel.ide.impl.WorkspaceModelCacheImpl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rider.model.rdShellModel
import com.jetbrains.rider.protocol.IProtocolHost
import com.jetbrains.rider.protocol.getProtocolHost
import com.jetbrains.rider.test.protocol.testProtocolHosts

object SolutionCaches {
  //Each call ends the previous lifetime; when enabled, workspace model caching is forced until the next call.
  private val persistSolutionCachesLifetime = SequentialLifetimes(Lifetime.Eternal)
  fun persistSolutionCaches(value: Boolean, project: Project? = null) {
    (if (project != null) listOf(project.getProtocolHost())
     else application.testProtocolHosts).forEach {
      it.protocol.rdShellModel.persistSolutionCaches.set(value)
    }
    // Called even when value is false, so disabling still ends caching forced by an earlier call.
    val lt = persistSolutionCachesLifetime.next()
    if (value) {
      WorkspaceModelCacheImpl.forceEnableCaching(lt.createNestedDisposable("persistSolutionCaches"))
    }
  }
}
