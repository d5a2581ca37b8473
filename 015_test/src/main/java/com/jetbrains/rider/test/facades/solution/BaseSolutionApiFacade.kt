/*
 * Prepares a copy of a named test solution in a target directory, opens it in the IDE, waits for
 * the backend and optional subsystems, then closes it and checks whether the closed project object
 * is still reachable. prepareSolution resolves the name through enum lookup, copies the files and
 * returns the solution file. openSolution runs doOpenSolution, which hands the actual open to the
 * subclass's openSolutionOrProject and then calls waitForSolution. The project is held strongly in
 * myProject and weakly in projectWeakRef, and closeSolution clears only the strong one. The
 * expected order is prepareSolution, openSolution, closeSolution, checkProjectLeak.
 */
package com.jetbrains.rider.test.facades.solution

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.encoding.EncodingProjectManager
import com.intellij.openapi.vfs.encoding.EncodingProjectManagerImpl
import com.intellij.testFramework.TestApplicationManager
import com.intellij.testFramework.TestDataProvider
import com.intellij.util.SmartList
import com.intellij.util.TimedReference
import com.intellij.util.application
import com.intellij.util.lang.CompoundRuntimeException
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rider.projectView.getSolutionDirectory
import com.jetbrains.rider.protocol.ProtocolManager
import com.jetbrains.rider.protocol.getProtocolHost
import com.jetbrains.rider.test.OpenSolutionParams
import com.jetbrains.rider.test.SolutionCaches
import com.jetbrains.rider.test.asserts.shouldBeFalse
import com.jetbrains.rider.test.framework.assertCountProjectsWereLoaded
import com.jetbrains.rider.test.framework.assertSolutionWasReloadedTimes
import com.jetbrains.rider.test.framework.closeProjectWaitForBackendWillBeClosed
import com.jetbrains.rider.test.framework.closeProjectsWaitForBackendWillBeClosed
import com.jetbrains.rider.test.framework.flushQueues
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.getSolutionFromRiderTestDataRepo
import com.jetbrains.rider.test.framework.waitForBackendWillBeLoaded
import com.jetbrains.rider.test.framework.TestFrameworkSettings
import com.jetbrains.rider.test.scriptingApi.assertFrontendZombieProjects
import com.jetbrains.rider.test.scriptingApi.enableBackendAsserts
import com.jetbrains.rider.test.scriptingApi.openProjectSynchronously
import com.jetbrains.rider.test.scriptingApi.waitForBackendTypingAssists
import com.jetbrains.rider.test.scriptingApi.waitForDaemonCloseAllOpenEditors
import com.jetbrains.rider.test.scriptingApi.waitFullStartup
import com.jetbrains.rider.test.scriptingApi.waitSolutionBuilderIsReady
import com.jetbrains.rider.test.suplementary.ExternalSolutions
import com.jetbrains.rider.test.suplementary.IEnumebleSolution
import com.jetbrains.rider.test.suplementary.ITestSolution
import com.jetbrains.rider.test.suplementary.InternalSolutions
import com.jetbrains.rider.test.suplementary.RiderTestUtils
import com.jetbrains.rider.test.suplementary.TestSolutionFromRepo
import com.jetbrains.rider.test.suplementary.TestSolutionFromTestData
import com.jetbrains.rider.test.suplementary.getSolutionFromTestData

import java.io.File
import java.lang.ref.WeakReference
import java.time.Duration

import kotlin.reflect.KClass

abstract class BaseSolutionApiFacade : SolutionApiFacade {
  /**
   * Strong reference to the open project; closeSolution sets it to null in a finally block, even
   * when closing throws.
   */
  private var myProject: Project? = null
  /**
   * Kept after close, so checkProjectLeak finds a project here only if something else still holds
   * it.
   */
  private var projectWeakRef: WeakReference<Project>? = null
  /**
   * Enum classes that findSolutionByName searches; subclasses may override the list.
   */
  protected open val testSolutionEnumList = listOf<KClass<out IEnumebleSolution>>(ExternalSolutions::class, InternalSolutions::class)
  /**
   * The getter throws NullPointerException when no project is open, so callers check hasProject
   * first.
   */
  override var project: Project
    get() = myProject!!
    set(value) {
      myProject = value
      projectWeakRef = WeakReference(myProject)
    }

  override val hasProject: Boolean
    get() = myProject != null

  private var myActiveSolutionDirectory: File? = null
  /**
   * While a project is open the directory comes from the project; otherwise it falls back to the
   * directory recorded by prepareSolution, and throws if that was never set.
   */
  override val activeSolutionDirectory: File
    get() = when {
      hasProject -> getSolutionDirectory(project)
      else -> myActiveSolutionDirectory!!
    }

  override val activeSolution: String
    get() = activeSolutionDirectory.name

  /**
   * Counts leak checks that attempted a dump; it is compared against
   * TestFrameworkSettings.memoryDumpThreshold.
   */
  private var memoryDumpCounter = 0

  override fun prepareSolution(solutionName: String, params: OpenSolutionParams, targetDirectory: File, sourceDirectory: File): File {
    val solution: ITestSolution = findSolutionByName(solutionName, testSolutionEnumList)

    return prepareSolution(solution, params, targetDirectory, sourceDirectory)
  }

  open fun prepareSolution(solution: ITestSolution,
                           params: OpenSolutionParams,
                           targetDirectory: File,
                           sourceDirectory: File): File {
    // For example, targetDirectory /tmp/x and solution name Foo give /tmp/x/Foo, which is recorded
    // before the existence check.
    val activeSolutionDirectory = targetDirectory.resolve(solution.name)
    myActiveSolutionDirectory = activeSolutionDirectory
    // A directory left over from an earlier test fails here instead of having new files mixed into
    // it.
    activeSolutionDirectory.exists()
      .shouldBeFalse(
        "Test project in temp dir already exists: ${activeSolutionDirectory.absolutePath}!\n Check your Before/After test flow.")

    when (solution) {
      is TestSolutionFromRepo -> getSolutionFromRiderTestDataRepo(activeSolutionDirectory, solution)
      is TestSolutionFromTestData -> getSolutionFromTestData(sourceDirectory, activeSolutionDirectory, solution)
    }

    // Deletes a global.json in the top directory only; nested ones are left in place.
    activeSolutionDirectory.listFiles()?.singleOrNull { it.name == "global.json" }?.delete()
    // When overrideSolutionName is set, it takes precedence over the solution's own slnName.
    val effectiveSolutionName = params.overrideSolutionName ?: solution.slnName
    val solutionFile = RiderTestUtils.findSolutionFile(activeSolutionDirectory, effectiveSolutionName)

    // The hook runs after the solution file was looked up, so changes it makes do not affect which
    // file was chosen.
    params.preprocessTempDirectory?.invoke(activeSolutionDirectory)

    // When a preprocessor is set, its result replaces the found file, and it must not return null.
    return if (params.preprocessSolutionFile != null) params.preprocessSolutionFile?.invoke(solutionFile)!! else solutionFile
  }

  /**
   * Subclasses perform the actual open; doOpenSolution passes null for projectToClose.
   */
  abstract suspend fun openSolutionOrProject(projectToClose: Project?,
                                             solutionOrProjectFile: VirtualFile,
                                             params: OpenSolutionParams): Project?

  override fun openSolution(solutionFile: File, params: OpenSolutionParams): Project {
    frameworkLogger.info("Start opening solution: '${solutionFile.name}'")
    doOpenSolution(params, solutionFile)
    frameworkLogger.info("Solution: '${project.name}' is opened and ready")

    // Disposes timed references under a write action once the solution is ready.
    application.runWriteAction {
      TimedReference.disposeTimed()
      TimedReference.disposeTimed()
    }

    return project
  }

  override fun waitForSolution(params: OpenSolutionParams) {
    // The backend is loaded, protocol queues are flushed and everything is saved before the load
    // assertions run.
    waitForBackendWillBeLoaded(project, params.backendLoadedTimeout, params.projectModelReadyTimeout)
    val host = project.getProtocolHost()
    flushQueues(host)
    application.saveAll()
    assertCountProjectsWereLoaded(project, params.minimalCountProjectsMustBeLoaded)
    if (!ProtocolManager.isResharperBackendDisabled()) assertSolutionWasReloadedTimes(project,
                                                                                      1)
    val app = TestApplicationManager.getInstanceIfCreated()
    // Installs a data provider bound to this project; doCloseSolution resets it to null.
    app?.dataProvider = object : TestDataProvider(project) {
    }

    if (params.waitForBackendTypingAssists) {
      // This wait uses a fixed 60-second timeout, unlike the other waits, which take their
      // timeouts from params.
      val backendStartTimeout = Duration.ofSeconds(60L)
      waitForBackendTypingAssists(project, backendStartTimeout)
    }

    if (params.waitForCaches)
      waitFullStartup(project, params.initWithCachesTimeout)
    if (params.waitForSolutionBuilder)
      waitSolutionBuilderIsReady(project)
  }

  protected open fun doOpenSolution(params: OpenSolutionParams, solutionFile: File): Project {
    SolutionCaches.persistSolutionCaches(params.persistCaches)
    // Refresh is true so that files copied just before are visible to the VFS; the call fails if
    // the file is not found.
    val solutionVirtualFile = VfsUtil.findFileByIoFile(solutionFile, true)!!
    // Assigns through the project setter, which also refreshes projectWeakRef.
    project = openProjectSynchronously {
      openSolutionOrProject(null,
                            solutionVirtualFile,
                            params)
    }!!
    (EncodingProjectManager.getInstance(project) as EncodingProjectManagerImpl).setBOMForNewUtf8Files(
      if (params.addBomForNewFiles)
        EncodingProjectManagerImpl.BOMForNewUTF8Files.ALWAYS
      else
        EncodingProjectManagerImpl.BOMForNewUTF8Files.NEVER)
    // Backend asserts are enabled before waitForSolution runs.
    enableBackendAsserts(project)
    waitForSolution(params)
    return project
  }

  protected open fun doCloseSolution() {
    frameworkLogger.info("Start closing a solution: '${project.name}'")

    // Errors are collected so that closing still runs after editor cleanup fails; all of them are
    // thrown together at the end.
    val throwables = SmartList<Throwable>()
    // Skips the editor wait when there is no project or it is already disposed.
    if (myProject != null && !project.isDisposed) {
      try {
        waitForDaemonCloseAllOpenEditors(project)
      }
      catch (t: Throwable) {
        throwables.add(t)
      }
    }

    TestApplicationManager.getInstanceIfCreated()?.dataProvider = null

    try {
      // Closes every project when running as a single process, when no project is set, or when the
      // project's lifetime has ended; otherwise it closes only this project.
      if (ProtocolManager.onlyOneProcess || myProject == null || !project.lifetime.isAlive)
        closeProjectsWaitForBackendWillBeClosed(Duration.ofSeconds(60L), true, true)
      else
        closeProjectWaitForBackendWillBeClosed(project, Duration.ofSeconds(60L), false, false)
    }
    catch (t: Throwable) {
      throwables.add(t)
    }

    // Throws before persistSolutionCaches(false), so on failure that reset does not happen.
    CompoundRuntimeException.throwIfNotEmpty(throwables)

    SolutionCaches.persistSolutionCaches(false)
  }

  override fun closeSolution() {
    // A second call after closing only logs a warning.
    if (!hasProject) {
      frameworkLogger.warn("No project to close")
      return
    }

    try {
      doCloseSolution()
    }
    finally {
      // The strong reference is cleared even when closing throws; projectWeakRef stays for
      // checkProjectLeak.
      myProject = null
    }
  }

  override fun checkProjectLeak(customDumpName: String?) {
    val leakedProject = projectWeakRef?.get()
    if (leakedProject != null) {
      frameworkLogger.warn("Project on frontend wasn't close: $leakedProject")
      // For example, a threshold of 2 lets counter values 0, 1 and 2 through, so three checks can
      // dump; the counter rises even when the assertion throws.
      if (TestFrameworkSettings.checkProjectLeaks && memoryDumpCounter <= TestFrameworkSettings.memoryDumpThreshold) {
        try {
          assertFrontendZombieProjects(projectWeakRef!!, customDumpName)
        }
        finally {
          memoryDumpCounter++
        }
      }
    }
    else {
      frameworkLogger.info("Project on frontend was close successfully")
    }
  }

  fun findSolutionByName(solutionName: String, enumList: List<KClass<out IEnumebleSolution>>): ITestSolution {
    assert(enumList.isNotEmpty()) { "The list of solution enums should not be empty." }

    // mapNotNull drops classes whose enumConstants is null, which happens for non-enum classes.
    val allSolutions = enumList.mapNotNull { enum -> enum.java.enumConstants }
      .flatMap { it.filter { solution -> solution.testSolutionId == solutionName } }

    return when {
      // Exactly one match is turned into its ITestSolution with get().
      allSolutions.size == 1 -> allSolutions.single().get()
      allSolutions.size > 1  -> {
        // Duplicate ids across or within the enums are an error rather than a silent first pick.
        throw IllegalArgumentException("Multiple solutions found for id $solutionName: ${allSolutions.joinToString { it.testSolutionId }}. " +
                                       "Please remove duplicates.")
      }
      else                   -> {
        frameworkLogger.warn(
          "$solutionName did not match any solutions from [${enumList.joinToString { it.simpleName.toString() }}].\n" +
          "Creating default TestSolutionFromTestData by name.")
        // An unknown id falls back to a TestSolutionFromTestData named by the id itself.
        TestSolutionFromTestData(solutionName)
      }
    }
  }
}
