// Stand-in for the product frontend's build host (host code, not fetched): builds the open solution by
// running the host's build command (system property rider.build.command, default "dotnet build") as a
// real OS process in the solution folder. Output lines are told as output items; lines with ": error "
// or ": warning " become build events; the exit code gives the result.
package com.jetbrains.rider.build

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rider.model.BuildEvent
import com.jetbrains.rider.model.BuildEventKind
import com.jetbrains.rider.model.BuildEventRef
import com.jetbrains.rider.model.BuildResult
import com.jetbrains.rider.model.BuildResultKind
import com.jetbrains.rider.model.TxOutputBuildEventReference
import com.jetbrains.rider.model.TxOutputItemBase
import com.jetbrains.rider.model.TxOutputItemWithMessage
import com.jetbrains.rider.projectView.getSolutionDirectory
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class BuildModel {
  val incrementalBuildInConsistentState = Property<Boolean?>(true)
  val buildEvents = Signal<List<BuildEventRef>>()
  val output = Signal<List<TxOutputItemBase>>()
}

/** What to build: the whole solution, or the given project paths; rebuild cleans first. */
data class BuildRequest(val rebuild: Boolean, val paths: List<String>, val withDependencies: Boolean = true)

class BuildEventsService {
  private val events = CopyOnWriteArrayList<BuildEvent>()
  fun add(event: BuildEvent): Int { events.add(event); return events.size - 1 }
  fun getEvent(offset: Int): BuildEvent = events[offset]

  companion object {
    @JvmStatic
    fun getInstance(project: Project): BuildEventsService = project.getService(BuildEventsService::class.java)
  }
}

class BuildHost(val project: Project) {
  val buildModel = BuildModel()
  @Volatile var lastProgressTitle: String = ""
    private set
  /** Whether a build can start (none is running). */
  val ready = Property(true)
  /** The log file of the last build or publish ("" before the first). */
  val lastBuildLog = Property("")

  fun requestBuild(request: BuildRequest, onResult: (BuildResult) -> Unit) {
    val folder = getSolutionDirectory(project)
    val command = (System.getProperty("rider.build.command") ?: "dotnet build").split(' ').filter { it.isNotEmpty() }
    val args = command + (if (request.rebuild) listOf("--no-incremental") else emptyList()) + request.paths
    lastProgressTitle = if (request.rebuild) "Rebuild" else "Build"
    buildModel.incrementalBuildInConsistentState.value = false
    val events = BuildEventsService.getInstance(project)
    thread(name = "build of ${project.name}", isDaemon = true) {
      val kind = try {
        val process = ProcessBuilder(args).directory(folder).redirectErrorStream(true).start()
        var errors = 0
        process.inputStream.bufferedReader().forEachLine { line ->
          val eventKind = when {
            line.contains(": error ") -> BuildEventKind.Error
            line.contains(": warning ") -> BuildEventKind.Warning
            else -> null
          }
          if (eventKind == null) buildModel.output.fire(listOf(TxOutputItemWithMessage(line)))
          else {
            if (eventKind == BuildEventKind.Error) errors++
            val offset = events.add(BuildEvent(eventKind, line))
            buildModel.buildEvents.fire(listOf(BuildEventRef(eventKind, offset)))
            buildModel.output.fire(listOf(TxOutputBuildEventReference(offset)))
          }
        }
        if (process.waitFor() == 0 && errors == 0) BuildResultKind.Successful else BuildResultKind.HasErrors
      } catch (e: java.io.IOException) {
        val offset = events.add(BuildEvent(BuildEventKind.Error, "cannot start ${args.first()}: ${e.message}"))
        buildModel.buildEvents.fire(listOf(BuildEventRef(BuildEventKind.Error, offset)))
        BuildResultKind.HasErrors
      }
      buildModel.incrementalBuildInConsistentState.value = true
      onResult(BuildResult(kind))
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): BuildHost = project.getService(BuildHost::class.java)
  }
}
