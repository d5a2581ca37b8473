/*
 * Declares a facade that tests use to build or rebuild a whole solution, a selection of paths, a
 * single project or the startup project. Each of these operations returns a BuildResult, which
 * checkBuildResult can then check. Each build operation comes as a blocking method with a timeout
 * and a suspending method without one. When a caller omits settings or timeout, Kotlin calls
 * getDefaultSettings or getDefaultBuildTimeout on every such call, so the implementation supplies
 * those defaults.
 */
package com.jetbrains.rider.test.facades.build

import com.jetbrains.rider.model.BuildResultKind
import java.time.Duration

interface BuildApiFacade {
  /**
   * Immutable flags; callers derive variants through copy rather than mutating an instance.
   */
  data class BuildSettings(
    val useReSharperBuild: Boolean = true,
    val assertHeuristicsUsedInReSharperBuild: Boolean = true,
    val ignoreReferencesResolve: Boolean = false,
    val diagnosticBuild: Boolean = false
  ) {
    /**
     * Returns a new instance with only diagnosticBuild set to true and the receiver left
     * unchanged; from the defaults this gives useReSharperBuild true,
     * assertHeuristicsUsedInReSharperBuild true, ignoreReferencesResolve false, diagnosticBuild
     * true.
     */
    fun withDiagnostic(): BuildSettings {
      return this.copy(diagnosticBuild = true)
    }
  }

  /**
   * buildResultKind is nullable, so code reading a result must handle a missing kind.
   */
  data class BuildResult(
    val buildResultKind: BuildResultKind?,
    val outputMessages: List<String>,
    val errorMessages: List<String>,
    val progressTitle: String
  )

  /**
   * Supplies the default for every buildSettings parameter below, including the one in
   * checkBuildResult.
   */
  fun getDefaultSettings(): BuildSettings

  /**
   * Supplies the default for every timeout parameter; only the blocking methods accept a timeout.
   */
  fun getDefaultBuildTimeout(): Duration

  /**
   * expectedErrorMessage is optional and defaults to null, as in every build method here.
   */
  fun buildWholeSolution(buildSettings: BuildSettings = getDefaultSettings(),
                         expectedErrorMessage: Regex? = null,
                         timeout: Duration = getDefaultBuildTimeout()): BuildResult

  /**
   * Takes no timeout, unlike buildWholeSolution, so any time limit is left to the caller's
   * coroutine.
   */
  suspend fun buildSolutionSuspending(buildSettings: BuildSettings = getDefaultSettings(),
                                      expectedErrorMessage: Regex? = null): BuildResult

  fun rebuildWholeSolution(buildSettings: BuildSettings = getDefaultSettings(),
                           expectedErrorMessage: Regex? = null,
                           timeout: Duration = getDefaultBuildTimeout()): BuildResult

  suspend fun rebuildSolutionSuspending(buildSettings: BuildSettings = getDefaultSettings(),
                                        expectedErrorMessage: Regex? = null): BuildResult

  /**
   * Here selectedPaths defaults to an empty list, whereas buildSelectionSuspending requires it.
   */
  fun buildSelection(selectedPaths: List<String> = emptyList(),
                     buildSettings: BuildSettings = getDefaultSettings(),
                     expectedErrorMessage: Regex? = null,
                     timeout: Duration = getDefaultBuildTimeout()): BuildResult

  /**
   * selectedPaths has no default, so every call must pass the list explicitly.
   */
  suspend fun buildSelectionSuspending(selectedPaths: List<String>,
                                       buildSettings: BuildSettings = getDefaultSettings(),
                                       expectedErrorMessage: Regex? = null): BuildResult

  fun rebuildSelection(selectedPaths: List<String> = emptyList(),
                       buildSettings: BuildSettings = getDefaultSettings(),
                       expectedErrorMessage: Regex? = null,
                       timeout: Duration = getDefaultBuildTimeout()): BuildResult

  suspend fun rebuildSelectionSuspending(selectedPaths: List<String>,
                                         buildSettings: BuildSettings = getDefaultSettings(),
                                         expectedErrorMessage: Regex? = null): BuildResult

  /**
   * Same shape as buildSelection, with the same empty-list default for selectedPaths.
   */
  fun buildSelectedProjectWithoutDependencies(selectedPaths: List<String> = emptyList(),
                                              buildSettings: BuildSettings = getDefaultSettings(),
                                              expectedErrorMessage: Regex? = null,
                                              timeout: Duration = getDefaultBuildTimeout()) : BuildResult

  suspend fun buildSelectedProjectWithoutDependenciesSuspending(selectedPaths: List<String>,
                                                                buildSettings: BuildSettings = getDefaultSettings(),
                                                                expectedErrorMessage: Regex? = null) : BuildResult

  fun rebuildSelectedProjectWithoutDependencies(selectedPaths: List<String> = emptyList(),
                                                buildSettings: BuildSettings = getDefaultSettings(),
                                                expectedErrorMessage: Regex? = null,
                                                timeout: Duration = getDefaultBuildTimeout()): BuildResult

  suspend fun rebuildSelectedProjectWithoutDependenciesSuspending(selectedPaths: List<String>,
                                                                  buildSettings: BuildSettings = getDefaultSettings(),
                                                                  expectedErrorMessage: Regex? = null): BuildResult

  /**
   * Unlike the selection methods, this takes a single required path rather than a list.
   */
  fun buildCurrentProject(path: String,
                          buildSettings: BuildSettings = getDefaultSettings(),
                          expectedErrorMessage: Regex? = null,
                          timeout: Duration = getDefaultBuildTimeout()) : BuildResult

  suspend fun buildCurrentProjectSuspending(path: String,
                                            buildSettings: BuildSettings = getDefaultSettings(),
                                            expectedErrorMessage: Regex? = null): BuildResult

  /**
   * path is nullable and defaults to null, so callers may omit it entirely.
   */
  fun buildStartupProject(path: String? = null,
                          buildSettings: BuildSettings = getDefaultSettings(),
                          expectedErrorMessage: Regex? = null,
                          timeout: Duration = getDefaultBuildTimeout()) : BuildResult

  suspend fun buildStartupProjectSuspending(path: String? = null,
                                            buildSettings: BuildSettings = getDefaultSettings(),
                                            expectedErrorMessage: Regex? = null): BuildResult

  /**
   * Takes a result from any method above, along with an optional expected progress title and error
   * pattern; it returns Unit, so it produces no value for the caller.
   */
  fun checkBuildResult(buildResult: BuildResult,
                       buildSettings: BuildSettings = getDefaultSettings(),
                       expectedProgressTitle: String? = null,
                       expectedErrorMessage: Regex? = null)
}
