// Stand-in for the product frontend's solution lifecycle host (host code, not fetched): whether the backend
// has loaded the project's solution.
package com.jetbrains.rider.projectView

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property

class SolutionLifecycleHost(val project: Project) {
  val isBackendLoaded = Property(false)

  init {
    project.solution.isLoaded.advise(Lifetime.Eternal) { isBackendLoaded.value = it == true }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): SolutionLifecycleHost = project.getService(SolutionLifecycleHost::class.java)
  }
}
