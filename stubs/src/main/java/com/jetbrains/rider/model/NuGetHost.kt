// Stand-in for the protocol's NuGet host model (host code, not fetched).
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.util.reactive.Property

/** Where NuGet restore is: a phase and a note. */
data class NuGetStateInfo(val phase: String, val note: String = "")

class NuGetHost {
  val isLoaded = Property<Boolean?>(false)
  val stateInfo = Property(NuGetStateInfo("not started"))
}

/** Project-model sync points the backend has not reached yet. */
class ProjectModelTasks {
  val notReachedSyncPoints = Property<List<String>>(emptyList())
  val getNotReachedSyncPoints = RdCall<Unit, List<String>> { notReachedSyncPoints.value }
  /** How many times the backend (re)loaded the solution. */
  val solutionReloads = Property(0)
  val getSolutionReloadCounter = RdCall<Unit, Int> { solutionReloads.value }
}

val com.jetbrains.rider.projectView.Solution.nuGetHost: NuGetHost get() = nuGetHost
val com.jetbrains.rider.projectView.Solution.projectModelTasks: ProjectModelTasks get() = projectModelTasks
