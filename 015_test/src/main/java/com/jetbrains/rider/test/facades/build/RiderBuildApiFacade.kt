package com.jetbrains.rider.test.facades.build

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.build.BuildEventsService
import com.jetbrains.rider.build.BuildHost
import com.jetbrains.rider.build.BuildRequest
import com.jetbrains.rider.model.BuildResultKind
import com.jetbrains.rider.test.facades.build.BuildApiFacade.BuildResult
import com.jetbrains.rider.test.facades.build.BuildApiFacade.BuildSettings
import com.jetbrains.rider.test.facades.solution.SolutionApiFacade
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.scriptingApi.runBlockingWithFlushing
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import java.time.Duration
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.toKotlinDuration

/**
 * Builds the solution open in [solutionApiFacade] through the host's build host: each request is
 * sent, its output and error events are collected while it runs, and the call returns once the
 * result has come and the incremental build state is consistent again. Every build is checked with
 * checkBuildResult against the expected error, if any.
 */
class RiderBuildApiFacade(private val solutionApiFacade: SolutionApiFacade) : BuildApiFacade {
  override val defaultSettings: BuildSettings = BuildSettings()
  override val defaultBuildTimeout: Duration = Duration.ofMinutes(5)

  private suspend fun build(request: BuildRequest, buildSettings: BuildSettings, expectedErrorMessage: Regex?): BuildResult = coroutineScope {
    val action: suspend (CoroutineScope, BuildSettings) -> BuildResult = { _, settings -> runBuild(request, settings) }
    val result =
      if (buildSettings.diagnosticBuild) runBuildActionWithDiagnostics(this, action, buildSettings)
      else runBuildAction(this, action, buildSettings)
    checkBuildResult(result, buildSettings, null, expectedErrorMessage)
    result
  }

  private suspend fun runBuild(request: BuildRequest, buildSettings: BuildSettings): BuildResult {
    val project = solutionApiFacade.project
    val buildHost = BuildHost.getInstance(project)
    val eventsService = BuildEventsService.getInstance(project)
    val outputMessages = ArrayList<String>()
    val errorMessages = ArrayList<String>()
    val lifetime = Lifetime.Eternal.createNested()
    try {
      buildHost.buildModel.buildEvents.advise(lifetime, ErrorMessageCollector(eventsService, errorMessages))
      buildHost.buildModel.output.advise(lifetime, OutputMessageCollector(eventsService, outputMessages))
      frameworkLogger.info("Request $request with $buildSettings")
      val kind = suspendCancellableCoroutine { continuation -> buildHost.requestBuild(request, BuildResultReceiver(continuation)) }
      awaitConsistentBuildState(buildHost)
      return BuildResult(kind, outputMessages, errorMessages, buildHost.lastProgressTitle)
    } finally {
      lifetime.terminate()
    }
  }

  private fun <T> blocking(id: String, timeout: Duration, action: suspend CoroutineScope.() -> T): T =
    runBlockingWithFlushing(id, timeout.toKotlinDuration(), action)

  override suspend fun buildSolutionSuspending(buildSettings: BuildSettings, expectedErrorMessage: Regex?) =
    build(BuildRequest(false, emptyList()), buildSettings, expectedErrorMessage)

  override fun buildWholeSolution(buildSettings: BuildSettings, expectedErrorMessage: Regex?, timeout: Duration) =
    blocking("buildWholeSolution", timeout) { buildSolutionSuspending(buildSettings, expectedErrorMessage) }

  override suspend fun rebuildSolutionSuspending(buildSettings: BuildSettings, expectedErrorMessage: Regex?) =
    build(BuildRequest(true, emptyList()), buildSettings, expectedErrorMessage)

  override fun rebuildWholeSolution(buildSettings: BuildSettings, expectedErrorMessage: Regex?, timeout: Duration) =
    blocking("rebuildWholeSolution", timeout) { rebuildSolutionSuspending(buildSettings, expectedErrorMessage) }

  override suspend fun buildSelectionSuspending(selectedPaths: List<String>, buildSettings: BuildSettings, expectedErrorMessage: Regex?) =
    build(BuildRequest(false, selectedPaths), buildSettings, expectedErrorMessage)

  override fun buildSelection(selectedPaths: List<String>, buildSettings: BuildSettings, expectedErrorMessage: Regex?, timeout: Duration) =
    blocking("buildSelection", timeout) { buildSelectionSuspending(selectedPaths, buildSettings, expectedErrorMessage) }

  override suspend fun rebuildSelectionSuspending(selectedPaths: List<String>, buildSettings: BuildSettings, expectedErrorMessage: Regex?) =
    build(BuildRequest(true, selectedPaths), buildSettings, expectedErrorMessage)

  override fun rebuildSelection(selectedPaths: List<String>, buildSettings: BuildSettings, expectedErrorMessage: Regex?, timeout: Duration) =
    blocking("rebuildSelection", timeout) { rebuildSelectionSuspending(selectedPaths, buildSettings, expectedErrorMessage) }

  override suspend fun buildSelectedProjectWithoutDependenciesSuspending(selectedPaths: List<String>, buildSettings: BuildSettings, expectedErrorMessage: Regex?) =
    build(BuildRequest(false, selectedPaths, withDependencies = false), buildSettings, expectedErrorMessage)

  override fun buildSelectedProjectWithoutDependencies(selectedPaths: List<String>, buildSettings: BuildSettings, expectedErrorMessage: Regex?, timeout: Duration) =
    blocking("buildSelectedProjectWithoutDependencies", timeout) { buildSelectedProjectWithoutDependenciesSuspending(selectedPaths, buildSettings, expectedErrorMessage) }

  override suspend fun rebuildSelectedProjectWithoutDependenciesSuspending(selectedPaths: List<String>, buildSettings: BuildSettings, expectedErrorMessage: Regex?) =
    build(BuildRequest(true, selectedPaths, withDependencies = false), buildSettings, expectedErrorMessage)

  override fun rebuildSelectedProjectWithoutDependencies(selectedPaths: List<String>, buildSettings: BuildSettings, expectedErrorMessage: Regex?, timeout: Duration) =
    blocking("rebuildSelectedProjectWithoutDependencies", timeout) { rebuildSelectedProjectWithoutDependenciesSuspending(selectedPaths, buildSettings, expectedErrorMessage) }

  override suspend fun buildCurrentProjectSuspending(path: String, buildSettings: BuildSettings, expectedErrorMessage: Regex?) =
    build(BuildRequest(false, listOf(path)), buildSettings, expectedErrorMessage)

  override fun buildCurrentProject(path: String, buildSettings: BuildSettings, expectedErrorMessage: Regex?, timeout: Duration) =
    blocking("buildCurrentProject", timeout) { buildCurrentProjectSuspending(path, buildSettings, expectedErrorMessage) }

  /** Without a path the solution's startup project is the whole solution on the stand-in host. */
  override suspend fun buildStartupProjectSuspending(path: String?, buildSettings: BuildSettings, expectedErrorMessage: Regex?) =
    build(BuildRequest(false, listOfNotNull(path)), buildSettings, expectedErrorMessage)

  override fun buildStartupProject(path: String?, buildSettings: BuildSettings, expectedErrorMessage: Regex?, timeout: Duration) =
    blocking("buildStartupProject", timeout) { buildStartupProjectSuspending(path, buildSettings, expectedErrorMessage) }

  /**
   * With an expected error, some error message must match it; without, the build must have
   * succeeded (warnings allowed). An expected progress title must equal the build's.
   */
  override fun checkBuildResult(buildResult: BuildResult, buildSettings: BuildSettings, expectedProgressTitle: String?, expectedErrorMessage: Regex?) {
    if (expectedErrorMessage != null) {
      assertTrue(buildResult.errorMessages.any { expectedErrorMessage.containsMatchIn(it) },
                 "No build error matches '$expectedErrorMessage': ${buildResult.errorMessages}")
    } else {
      assertTrue(buildResult.buildResultKind == BuildResultKind.Successful || buildResult.buildResultKind == BuildResultKind.HasWarnings,
                 "Build failed (${buildResult.buildResultKind}): ${buildResult.errorMessages}")
    }
    if (expectedProgressTitle != null) assertEquals(expectedProgressTitle, buildResult.progressTitle)
  }
}
