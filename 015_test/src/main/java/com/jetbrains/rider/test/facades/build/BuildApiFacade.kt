/*
 * Declares the contract that tests use to build or rebuild a whole solution, a selection of paths,
 * a single project or a startup project, and to check the outcome. Each operation comes as a
 * blocking method and as a suspend twin. Only the blocking method takes a timeout, which defaults
 * to defaultBuildTimeout. All operations take a BuildSettings that defaults to defaultSettings,
 * plus an optional regex for an expected error message, and all return a BuildResult. A caller can
 * then hand that result to checkBuildResult together with the expectations it holds.
 */
package com.jetbrains.rider.test.facades.build

import com.jetbrains.rider.model.BuildResultKind
import java.time.Duration

interface BuildApiFacade {
  data class BuildSettings(
    val useReSharperBuild: Boolean = true,
    val assertHeuristicsUsedInReSharperBuild: Boolean = true,
    val ignoreReferencesResolve: Boolean = false,
    val diagnosticBuild: Boolean = false
  ) {
    /**
     * Returns a new instance through copy with only diagnosticBuild changed and leaves the
     * receiver untouched, so BuildSettings().withDiagnostic() equals BuildSettings(true, true,
     * false, true).
     */
    fun withDiagnostic(): BuildSettings {
      return this.copy(diagnosticBuild = true)
    }
  }

  /**
   * buildResultKind is nullable, so readers must handle a result that carries no kind; output and
   * error messages are kept in separate lists, next to the progress title that checkBuildResult
   * can compare.
   */
  data class BuildResult(
    val buildResultKind: BuildResultKind?,
    val outputMessages: List<String>,
    val errorMessages: List<String>,
    val progressTitle: String
  )

  /**
   * Serves as the default for every buildSettings parameter below, checkBuildResult included.
   */
  val defaultSettings: BuildSettings

  /**
   * Used only by the blocking methods, because no suspend variant declares a timeout parameter.
   */
  val defaultBuildTimeout: Duration

  /**
   * Defaults read defaultSettings and defaultBuildTimeout afresh on every call, so an
   * implementation's overrides decide them; overriding methods cannot redeclare default values and
   * inherit these.
   */
  fun buildWholeSolution(buildSettings: BuildSettings = defaultSettings,
                         expectedErrorMessage: Regex? = null,
                         timeout: Duration = defaultBuildTimeout): BuildResult

  /**
   * Has no timeout parameter, so this interface sets no time limit on the suspending
   * whole-solution build.
   */
  suspend fun buildSolutionSuspending(buildSettings: BuildSettings = defaultSettings,
                                      expectedErrorMessage: Regex? = null): BuildResult

  /**
   * Same parameters and defaults as buildWholeSolution, with rebuild in place of build.
   */
  fun rebuildWholeSolution(buildSettings: BuildSettings = defaultSettings,
                           expectedErrorMessage: Regex? = null,
                           timeout: Duration = defaultBuildTimeout): BuildResult

  suspend fun rebuildSolutionSuspending(buildSettings: BuildSettings = defaultSettings,
                                        expectedErrorMessage: Regex? = null): BuildResult

  /**
   * selectedPaths defaults to an empty list here, while buildSelectionSuspending requires the
   * caller to pass it; the rebuildSelection and WithoutDependencies pairs show the same asymmetry.
   */
  fun buildSelection(selectedPaths: List<String> = emptyList(),
                     buildSettings: BuildSettings = defaultSettings,
                     expectedErrorMessage: Regex? = null,
                     timeout: Duration = defaultBuildTimeout): BuildResult

  suspend fun buildSelectionSuspending(selectedPaths: List<String>,
                                       buildSettings: BuildSettings = defaultSettings,
                                       expectedErrorMessage: Regex? = null): BuildResult

  fun rebuildSelection(selectedPaths: List<String> = emptyList(),
                       buildSettings: BuildSettings = defaultSettings,
                       expectedErrorMessage: Regex? = null,
                       timeout: Duration = defaultBuildTimeout): BuildResult

  suspend fun rebuildSelectionSuspending(selectedPaths: List<String>,
                                         buildSettings: BuildSettings = defaultSettings,
                                         expectedErrorMessage: Regex? = null): BuildResult

  /**
   * Takes the same parameter list and defaults as buildSelection.
   */
  fun buildSelectedProjectWithoutDependencies(selectedPaths: List<String> = emptyList(),
                                              buildSettings: BuildSettings = defaultSettings,
                                              expectedErrorMessage: Regex? = null,
                                              timeout: Duration = defaultBuildTimeout) : BuildResult

  suspend fun buildSelectedProjectWithoutDependenciesSuspending(selectedPaths: List<String>,
                                                                buildSettings: BuildSettings = defaultSettings,
                                                                expectedErrorMessage: Regex? = null) : BuildResult

  fun rebuildSelectedProjectWithoutDependencies(selectedPaths: List<String> = emptyList(),
                                                buildSettings: BuildSettings = defaultSettings,
                                                expectedErrorMessage: Regex? = null,
                                                timeout: Duration = defaultBuildTimeout): BuildResult

  suspend fun rebuildSelectedProjectWithoutDependenciesSuspending(selectedPaths: List<String>,
                                                                  buildSettings: BuildSettings = defaultSettings,
                                                                  expectedErrorMessage: Regex? = null): BuildResult

  /**
   * path has no default here or in buildCurrentProjectSuspending, so every caller must name the
   * project.
   */
  fun buildCurrentProject(path: String,
                          buildSettings: BuildSettings = defaultSettings,
                          expectedErrorMessage: Regex? = null,
                          timeout: Duration = defaultBuildTimeout) : BuildResult

  suspend fun buildCurrentProjectSuspending(path: String,
                                            buildSettings: BuildSettings = defaultSettings,
                                            expectedErrorMessage: Regex? = null): BuildResult

  /**
   * path is nullable and defaults to null, unlike buildCurrentProject, so a caller may omit it
   * entirely.
   */
  fun buildStartupProject(path: String? = null,
                          buildSettings: BuildSettings = defaultSettings,
                          expectedErrorMessage: Regex? = null,
                          timeout: Duration = defaultBuildTimeout) : BuildResult

  /**
   * Mirrors buildStartupProject, including the null default for path, minus the timeout.
   */
  suspend fun buildStartupProjectSuspending(path: String? = null,
                                            buildSettings: BuildSettings = defaultSettings,
                                            expectedErrorMessage: Regex? = null): BuildResult

  /**
   * Returns nothing; expectedProgressTitle and expectedErrorMessage default to null, and
   * buildSettings defaults to defaultSettings rather than to the settings the build actually
   * used.
   */
  fun checkBuildResult(buildResult: BuildResult,
                       buildSettings: BuildSettings = defaultSettings,
                       expectedProgressTitle: String? = null,
                       expectedErrorMessage: Regex? = null)
}
