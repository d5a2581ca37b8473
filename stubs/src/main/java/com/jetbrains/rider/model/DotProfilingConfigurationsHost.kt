// Stand-in for the product backend's profiling protocol model (host code, not fetched): the profiling
// configurations per OS and runtime with the active one of each, and whether profiling can start.
package com.jetbrains.rider.model

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.ViewableMap
import com.jetbrains.rider.projectView.Solution
import com.jetbrains.rider.projectView.solution

enum class ExecutorType { Memory, Performance }

enum class ProfilingAction { Profile, Attach }

data class OsAndRuntime(val os: String, val runtime: String) {
  companion object
}

data class ConfigurationId(val valueData: String)

data class ConfigurationView(val id: ConfigurationId, val name: String, val executorType: ExecutorType, val isAvailable: Boolean, val icon: IconModel? = null)

class DotAttachRequest(val pid: Int, val processName: String, val configuration: ConfigurationView)

class DotProfilingConfigurationsHost {
  val allConfigurationsTree = ViewableMap<OsAndRuntime, List<ConfigurationView>>()
  val activeConfigurationsTree = ViewableMap<OsAndRuntime, ConfigurationId>()
  /** Null until the backend tells; true while no profiling session runs. */
  val canStartProfiling = OptProperty<Boolean>()
  val currentExecutorType = OptProperty<ExecutorType>()

  companion object {
    fun getInstance(project: Project): DotProfilingConfigurationsHost = project.solution.dotProfilingConfigurationsHost
  }
}

val Solution.dotProfilingConfigurationsHost: DotProfilingConfigurationsHost
  get() = project.getService(DotProfilingConfigurationsHost::class.java)

/** What the backend needs to profile a run: the runtime and the profiling configuration. */
data class DotProfileRequest(val osAndRuntime: OsAndRuntime, val configuration: ConfigurationView)

/** The state of a process under the profiler's controller. */
enum class RdControllerProcessStatus { Running, Errorneous, IsFlushing, IsTerminating }

/** The performance profiler's model: the snapshots open in its viewer and whether each is the active one. */
class DotTraceHost {
  val openSnapshots = ViewableMap<String, Boolean>()
}

val Solution.dotTraceHost: DotTraceHost get() = project.getService(DotTraceHost::class.java)

/** The executables the run configurations start, and whether one may run under IIS Express. */
data class CollectedExePaths(val exeNames: List<String>, val canBeIIS: Boolean)

/** The memory profiler's model: the executables the frontend collected for it. */
class DotMemoryHost {
  val collectedExePaths = com.jetbrains.rd.util.reactive.Property<CollectedExePaths?>(null)
}

val Solution.dotMemoryHost: DotMemoryHost get() = project.getService(DotMemoryHost::class.java)
