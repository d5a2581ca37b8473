package com.jetbrains.rider.test.unreal

import com.jetbrains.rd.ide.model.UnrealEngine
import com.jetbrains.rd.ide.model.UnrealVersion
import com.jetbrains.rider.test.OpenSolutionParams
import com.jetbrains.rider.test.annotations.Solution
import com.jetbrains.rider.test.base.BaseTestWithShell
import com.jetbrains.rider.test.contexts.ProjectModelTestContext
import com.jetbrains.rider.test.contexts.TestContexts
import com.jetbrains.rider.test.contexts.UnrealTestContext
import com.jetbrains.rider.test.facades.TestApiScopes
import com.jetbrains.rider.test.facades.protocol.ProtocolApiFacade
import com.jetbrains.rider.test.facades.protocol.RiderProtocolApiFacade
import com.jetbrains.rider.test.facades.solution.RiderSolutionApiFacade
import com.jetbrains.rider.test.facades.solution.SolutionApiFacade
import com.jetbrains.rider.test.framework.executeWithGold
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.scriptingApi.LogType
import com.jetbrains.rider.test.scriptingApi.generateSolutionFromUProject
import com.jetbrains.rider.test.scriptingApi.prepareUprojectFile
import java.io.File
import java.io.PrintStream
import kotlin.test.assertNull

/**
 * The base of the Unreal tests: the Unreal contexts of a test (engine, project model, .uproject) built from the
 * test's parameters, the Unreal project copied to the work folder and opened for its engine, its logs collected,
 * its state backed up and restored.
 */
abstract class UnrealBase : BaseTestWithShell(), TestApiScopes.Protocol, TestApiScopes.Solution {
  override val protocolApiFacade: ProtocolApiFacade by lazy { RiderProtocolApiFacade(testProcessor) }
  override val solutionApiFacade: SolutionApiFacade by lazy { RiderSolutionApiFacade() }

  val contexts = TestContexts()
  open val openSolutionParams = OpenSolutionParams { addBomForNewFiles = true }
  lateinit var unrealExplorerPaths: UnrealExplorerPaths
    private set
  /** The copied project folder (holding the .uproject). */
  var unrealProjectDirectory: File? = null
    private set
  private var engineFromParameters: UnrealEngine? = null

  /** Registers the builders of the Unreal context (from the engine and project model type among [parameters]) and of the project model context. */
  open fun registryUnrealContextFrom(parameters: Array<Any>) {
    val pmType = parameters.filterIsInstance<UnrealTestContext.UnrealProjectModelType>().firstOrNull() ?: UnrealTestContext.UnrealProjectModelType.Uproject
    engineFromParameters = parameters.filterIsInstance<UnrealEngine>().firstOrNull()
    contexts.contextsBuilders[UnrealTestContext::class.java] = {
      val directory = unrealProjectDirectory ?: error("The Unreal project is not copied yet")
      val uproject = directory.listFiles()?.firstOrNull { it.extension == "uproject" } ?: error("No .uproject in $directory")
      UnrealTestContext(engineFromParameters ?: error("No engine among the test parameters"), pmType, uproject)
    }
    contexts.contextsBuilders[ProjectModelTestContext::class.java] = { ProjectModelTestContext() }
  }

  open fun updateUnrealContext(unrealContext: UnrealTestContext) {}

  open fun updateProjectModelContext(projectModelContext: ProjectModelTestContext) {}

  /** Copies the test-data project of [solution] to the work folder; the engine of [version] is the test's. */
  fun putUnrealProjectToTempTestDir(solution: Solution, version: UnrealVersion) {
    if (engineFromParameters?.version != version) engineFromParameters = UnrealTestingEngineList.findEngine(version)
    val source = solutionSourceRootDirectory.resolve(solution.name)
    val target = testWorkDirectory.resolve(File(solution.name).name)
    frameworkLogger.info("Copy Unreal project $source to $target")
    source.copyRecursively(target, overwrite = true)
    unrealProjectDirectory = target
  }

  open fun initNecessaryUnrealContexts() = contexts.initContexts()

  open fun removeNecessaryUnrealContext() = contexts.contextList.clear()

  /** Prepares the .uproject for the engine (a .sln generated for the Sln model) and opens the project. */
  open fun configureAndOpenUnrealProject() {
    val unrealContext = contexts.contextList.getValue(UnrealTestContext::class.java) as UnrealTestContext
    prepareUprojectFile(unrealContext.uprojectFile, unrealContext.currentEngine, unrealContext.disableEnginePlugins)
    if (unrealContext.projectModelType == UnrealTestContext.UnrealProjectModelType.Sln) generateSolutionFromUProject(unrealContext.uprojectFile, unrealContext.currentEngine)
    solutionApiFacade.openSolution(getProjectFile(unrealContext), openSolutionParams)
    (contexts.contextList[ProjectModelTestContext::class.java] as ProjectModelTestContext?)?.setProject(project)
  }

  /** Removes what an earlier run of the engine left in the copied project (intermediate files, IDE folder). */
  fun unrealProjectCrutch() {
    val directory = unrealProjectDirectory ?: return
    listOf("Intermediate", "Binaries", ".idea").forEach { directory.resolve(it).deleteRecursively() }
  }

  open fun beforeOpenSolution() {}

  /** The file opened: the generated .sln for the Sln model, else the .uproject. */
  fun getProjectFile(unrealContext: UnrealTestContext): File =
    if (unrealContext.projectModelType == UnrealTestContext.UnrealProjectModelType.Sln)
      unrealContext.uprojectFile.resolveSibling(unrealContext.uprojectFile.nameWithoutExtension + ".sln")
    else unrealContext.uprojectFile

  fun setUnrealExplorerPaths(paths: UnrealExplorerPaths) { unrealExplorerPaths = paths }

  /** The engine's logs of the editor (or of the game) run on the project; null when it wrote none. */
  fun getCurrentUnrealLogDirectory(isGame: Boolean): File? {
    val saved = activeSolutionDirectory.resolve("Saved")
    val directory = if (isGame) saved.resolve("StagedBuilds").walk().firstOrNull { it.isDirectory && it.name == "Logs" } else saved.resolve("Logs")
    return directory?.takeIf { it.isDirectory }
  }

  /** Copies the engine's logs of the project into the test's log folder. */
  fun collectUnrealLogs() {
    listOfNotNull(getCurrentUnrealLogDirectory(false), getCurrentUnrealLogDirectory(true)).forEachIndexed { i, logs ->
      logs.copyRecursively(testMethod.logDirectory.resolve(if (i == 0) "UnrealEditor" else "UnrealGame"), overwrite = true)
    }
  }

  /** Fails when a line of the frontend's or the backend's log of this test matches [pattern]. */
  fun parseAndValidateLog(logType: LogType, pattern: Regex) {
    val files = testMethod.logDirectory.walk().filter { it.isFile && it.extension == "log" }
      .filter { (it.path.contains("backend", ignoreCase = true)) == (logType == LogType.Backend) }
    for (file in files) assertNull(file.useLines { lines -> lines.firstOrNull { pattern.containsMatchIn(it) } }, "$pattern was found in $logType log file ($file)")
  }

  fun executeWithUnrealGold(action: (PrintStream) -> Unit) = executeWithGold(testGoldFile, action)

  fun closeProject() = solutionApiFacade.closeSolution()

  /** Deletes the copied project. */
  fun unrealCleanup() {
    unrealProjectDirectory?.deleteRecursively()
    unrealProjectDirectory = null
  }

  fun backupProject(backup: File) {
    backup.deleteRecursively()
    activeSolutionDirectory.copyRecursively(backup, overwrite = true)
  }

  /** Puts [directory] back to [backup]: files changed or deleted are copied back, files added are deleted (ignored folders kept). */
  fun restoreProject(directory: File, backup: File, profile: BackupRestoreProfile) {
    fun ignored(file: File, root: File) = file.relativeTo(root).path.split(File.separatorChar).any { it in profile.ignoreDirs }
    directory.walkBottomUp().filter { it != directory && !ignored(it, directory) && !backup.resolve(it.relativeTo(directory)).exists() }.forEach { it.deleteRecursively() }
    backup.walkTopDown().filter { it.isFile && !ignored(it, backup) }.forEach { it.copyTo(directory.resolve(it.relativeTo(backup)), overwrite = true) }
  }
}
