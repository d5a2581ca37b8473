// Stand-in for the product frontend's per-project solution model (host code, not fetched): load flags the
// backend sets, the NuGet host and the project-model tasks.
package com.jetbrains.rider.projectView

import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.model.NuGetHost
import com.jetbrains.rider.model.ProjectModelTasks

class Solution(val project: Project) {
  val isLoaded = Property<Boolean?>(false)
  val nuGetHost = NuGetHost()
  val projectModelTasks = ProjectModelTasks()

  /** The backend's solution lifecycle (follows [isLoaded]). */
  val solutionLifecycle: com.jetbrains.rider.model.RiderSolutionLifecycle get() = com.jetbrains.rider.model.RiderSolutionLifecycle.of(this)
}

val Project.solution: Solution get() = getService(Solution::class.java)
