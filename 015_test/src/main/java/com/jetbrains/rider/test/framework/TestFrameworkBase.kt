/*
 * Helpers for Rider integration tests: waiting for the backend over the rd protocol (blocking and
 * suspending), flushing protocol and IDE event queues, setting up logging, waiting for backend
 * start and shutdown, and copying test data out of a download cache. Logging is set up lazily: the
 * first read of frameworkLogger runs configureLogger(category), which installs the test logger
 * factory if needed and attaches the root handlers. The polling waits call flushQueues on every
 * pass so pending protocol work runs on the current thread. When a wait times out, the helper
 * requests backend thread dumps, publishes them through build-server service messages and throws
 * TestsFailedException.
 */
package com.jetbrains.rider.test.framework

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.IdeaLogRecordFormatter
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.RollingFileHandler
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.platform.backend.workspace.WorkspaceModelCache
import com.intellij.platform.eel.provider.LocalEelMachine
import com.intellij.testFramework.PlatformTestUtil
import com.intellij.testFramework.TestApplicationManager
import com.intellij.testFramework.TestLoggerFactory
import com.intellij.util.application
import com.intellij.util.SystemProperties
import com.intellij.workspaceModel.ide.impl.GlobalWorkspaceModel
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.ide.model.solutionModel
import com.jetbrains.rd.platform.protocol.IRdDispatcher
import com.jetbrains.rd.platform.protocol.getAsRdDispatcher
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.platform.util.TimeoutTracker
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.throwIfNotAlive
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rd.util.threading.coroutines.lifetimedCoroutineScope
import com.jetbrains.rdclient.util.idea.callSynchronously
import com.jetbrains.rider.RiderEnvironment
import com.jetbrains.rider.clrmd.CollectThreadDumpRequest
import com.jetbrains.rider.inTests.TestHost
import com.jetbrains.rider.model.SyncImpulseArgs
import com.jetbrains.rider.model.nuGetHost
import com.jetbrains.rider.model.rdShellModel
import com.jetbrains.rider.nuget.toUserString
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.protocol.IProtocolHost
import com.jetbrains.rider.protocol.ProtocolManager
import com.jetbrains.rider.protocol.components.ShellHost
import com.jetbrains.rider.protocol.protocol
import com.jetbrains.rider.protocol.getProtocolHost
import com.jetbrains.rider.services.RiderBackendWaiter
import com.jetbrains.rider.test.flushSchedulerInTest
import com.jetbrains.rider.test.flushSchedulerInTestSuspending
import com.jetbrains.rider.test.TestDirectories
import com.jetbrains.rider.test.logging.LogErrorsCollectorHandler
import com.jetbrains.rider.test.logging.StdOutLogHandler
import com.jetbrains.rider.test.logging.TestLoggerHelper
import com.jetbrains.rider.test.protocol.testProtocolHost
import com.jetbrains.rider.test.protocol.testProtocols
import com.jetbrains.rider.test.scriptingApi.hasActiveBackend
import com.jetbrains.rider.test.scriptingApi.div
import com.jetbrains.rider.test.scriptingApi.resetAllReSharperSettings
import com.jetbrains.rider.test.scriptingApi.runBlockingWithProtocolPumping
import com.jetbrains.rider.test.scriptingApi.waitForProjectModelReady
import com.jetbrains.rider.test.scriptingApi.waitForWorkspaceModelReady
import com.jetbrains.rider.test.suplementary.TestDataFromRepo
import com.jetbrains.rider.test.suplementary.TestSolutionFromRepo
import jetbrains.buildServer.messages.serviceMessages.ServiceMessage
import kotlinx.coroutines.yield
import java.io.File
import java.lang.management.ManagementFactory
import java.lang.management.MemoryMXBean
import java.lang.management.MemoryUsage
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.time.Duration
import java.util.logging.Filter
import java.util.logging.Level
import java.util.logging.LogManager
import kotlin.io.copyRecursively
import kotlin.io.deleteRecursively
import kotlin.io.resolve

/**
 * The Lazy object is kept as its own value so that configureLogger(category) can check
 * isInitialized() and add the root handlers only while this logger is still being created.
 */
private val frameworkLoggerDelegate = lazy { configureLogger("com.jetbrains.rider.test.framework") }
val frameworkLogger: Logger by frameworkLoggerDelegate

/**
 * Runs the action first and then blocks until the backend behind the project's protocol host has
 * finished syncing, so any changes the action sends are included in the wait.
 */
inline fun waitBackend(project: Project?, action: () -> Unit) {
  action()
  waitBackend(project.getProtocolHost())
}

/**
 * Blocks the calling thread and keeps pumping protocol messages through the host's dispatcher
 * until the suspending wait finishes. A null host falls back to the application's test protocol
 * host. The coroutine scope is tied to the lifetime, so ending the lifetime cancels the wait.
 */
fun waitBackend(
  host: IProtocolHost? = null,
  args: SyncImpulseArgs? = null,
  lifetime: Lifetime = Lifetime.Eternal
) {
  val host = host ?: application.testProtocolHost
  runBlockingWithProtocolPumping(host.protocol.scheduler.getAsRdDispatcher(), "waitBackend: ${host.id}") {
    lifetimedCoroutineScope(lifetime) {
      waitBackendSuspending(host, args)
    }
  }
}

suspend fun waitBackendSuspending(
  project: Project,
  args: SyncImpulseArgs? = null
) {
  waitBackendSuspending(project.getProtocolHost(), args)
}

/**
 * Each suspending overload hands its target (host, session or protocol) to RiderBackendWaiter and
 * sends its progress text to frameworkLogger at info level.
 */
suspend fun waitBackendSuspending(
  host: IProtocolHost,
  args: SyncImpulseArgs? = null
) {
  RiderBackendWaiter.waitBackendSuspending(host, args) { frameworkLogger.info(it) }
}

suspend fun waitBackendSuspending(
  session: ClientAppSession,
  args: SyncImpulseArgs? = null
) {
  RiderBackendWaiter.waitBackendSuspending(session, args) { frameworkLogger.info(it) }
}

suspend fun waitBackendSuspending(
  protocol: IProtocol,
  args: SyncImpulseArgs? = null
) {
  RiderBackendWaiter.waitBackendSuspending(protocol, args) { frameworkLogger.info(it) }
}

/**
 * Waits for the backend sync first and only then for the workspace model, so the second wait
 * begins after the backend has caught up.
 */
fun waitBackendAndWorkspaceModel(project: Project) {
  waitBackend(project.getProtocolHost())
  waitForWorkspaceModelReady(project)
}

/**
 * With no active backend, only the IDE event queue is drained. With an explicit host, or in
 * single-process mode, only that host's foreground and background schedulers are flushed;
 * otherwise every test protocol is flushed. Each scheduler must implement IRdDispatcher, or the
 * cast throws ClassCastException.
 */
fun flushQueues(host: IProtocolHost? = null) {
  if (!hasActiveBackend()){

  }
  else if (host != null || ProtocolManager.onlyOneProcess) {
    val host = host ?: application.testProtocolHost

    val dispatcherEx = host.protocol.scheduler as IRdDispatcher
    dispatcherEx.flushSchedulerInTest()
    dispatcherEx.backgroundScheduler.flush()
  } else {
    application.testProtocols.forEach { protocol ->
      val dispatcherEx = protocol.scheduler as IRdDispatcher
      dispatcherEx.flushSchedulerInTest()
      dispatcherEx.backgroundScheduler.flush()
    }
  }
  // Runs on every path and comes last, so IDE events posted by the protocol handlers just flushed
  // are handled within the same call.
  PlatformTestUtil.dispatchAllEventsInIdeEventQueue()
}

suspend fun flushQueuesSuspending(project: Project) {
  flushQueuesSuspending(project.getProtocolHost());
}

/**
 * Unlike flushQueues, this version flushes a single host and never walks all test protocols, even
 * when several processes exist. The final yield lets other coroutines on the dispatcher run before
 * the caller continues.
 */
suspend fun flushQueuesSuspending(host: IProtocolHost? = null) {
  if (!hasActiveBackend()){

  }
  else {
    val host = host ?: application.testProtocolHost

    val dispatcherEx = host.protocol.scheduler as IRdDispatcher
    dispatcherEx.flushSchedulerInTestSuspending()
    dispatcherEx.backgroundScheduler.flushSchedulerInTestSuspending()
  }
  yield()
}

fun configureLogger() {
  // The log path must be set before the logger factory is installed so that the factory writes
  // into the test log directory.
  System.setProperty("idea.log.path", TestDirectories.logDirectory.absolutePath)

  val riderTestLogProperties = TestDirectories.homeDirectory / "rider" / "build" / "test-log.properties"
  if (riderTestLogProperties.exists())
    System.setProperty("idea.log.config.properties.file", riderTestLogProperties.absolutePath)

  // The factory is replaced before any logger is requested. Getting the "" logger then forces the
  // root logger to be created.
  Logger.setFactory(TestLoggerFactory::class.java)
  Logger.getInstance("") // ensure that root logger is initialized

  // Mirrors log output to stdout at FINE only on local runs; on the build server the file handlers
  // from addLoggerHandlers are used instead.
  if (!TeamCityHelper.isUnderTeamCity) {
    val rootLogger = LogManager.getLogManager().getLogger("")
    val stdOutLogHandler = StdOutLogHandler(IdeaLogRecordFormatter()).apply {
      level = Level.FINE
    }
    rootLogger.addHandler(stdOutLogHandler)
  }
}

/**
 * Attaches root handlers: an error collector feeding TestLoggerHelper.testErrorsAccumulator, a
 * structured INFO log, a WARNING-and-above log and, on local runs only, a full log. Each rolling
 * file handler receives 50,000,000 and 10 as its size and count arguments.
 */
fun addLoggerHandlers() {
  val rootLogger = LogManager.getLogManager().getLogger("")

  rootLogger.addHandler(LogErrorsCollectorHandler(TestLoggerHelper.testErrorsAccumulator))

  RollingFileHandler((TestDirectories.logDirectory / "framework-structured.log").toPath(), 50 * 1000 * 1000, 10, false).apply {
    level = Level.INFO
    formatter = IdeaLogRecordFormatter()
    // Keeps a record only if its whole message matches, for example "<Step> solution opened" but
    // not "solution opened". Because '.' does not match line breaks, a multi-line message is
    // dropped.
    filter = Filter { record -> record.message.matches("<.*> .*".toRegex()) }
    rootLogger.addHandler(this)
  }

  RollingFileHandler((TestDirectories.logDirectory / "framework-err.log").toPath(), 50 * 1000 * 1000, 10, false).apply {
    level = Level.WARNING
    formatter = IdeaLogRecordFormatter()
    filter = Filter { record -> record.level.intValue() >= Level.WARNING.intValue() }
    rootLogger.addHandler(this)
  }

  // log to file only when running local
  if (!TeamCityHelper.isUnderTeamCity) {
    val logPath = TestDirectories.logDirectory / "currentRunIdea.log"
    // The local log is deleted first, so currentRunIdea.log holds only the current run.
    Files.deleteIfExists(logPath.toPath())
    RollingFileHandler(logPath.toPath(), 50 * 1000 * 1000, 10, false).apply {
      level = Level.ALL
      formatter = IdeaLogRecordFormatter()
      level = Level.FINER
      rootLogger.addHandler(this)
    }
  }
}

/**
 * Installs the logger factory on first use, adds the root handlers while frameworkLogger has not
 * yet been created, and then returns the logger for the category.
 */
fun configureLogger(category: String): Logger {
  if (!Logger.isInitialized()) {
    configureLogger()
  }

  // handlers are added only while `frameworkLogger` itself is being created
  if (!frameworkLoggerDelegate.isInitialized()) {
    addLoggerHandlers()
  }

  return Logger.getInstance(category)
}

fun attachBackendThreadDumpArtifacts() {
  // File.list returns null when the directory is missing or unreadable; that case only logs a
  // warning.
  val tdumpFileNames = RiderEnvironment.backendThreadDumpDir.list { _, s -> s.endsWith(".tdump") }
  if (tdumpFileNames == null) {
    frameworkLogger.warn("RiderEnvironment.backendThreadDumpDir doesn't exist")
    return
  }
  frameworkLogger.info("backendThreadDumpDir = ${RiderEnvironment.backendThreadDumpDir}")
  for (tdumpFileName in tdumpFileNames) {
    val threadDumpFile = RiderEnvironment.backendThreadDumpDir.resolve(tdumpFileName)
    if (threadDumpFile.exists()) {
      // Example: "backend:4120.tdump" becomes "backend-4120.tdump.txt". The copy sits next to the
      // original and is published as an artifact through a service message printed to stdout.
      val fixedThreadDumpName =
        threadDumpFile.name
          .replace(":", "-")
          .replace(".tdump", ".tdump.txt")
      val fixedThreadDumpFile = threadDumpFile.parentFile.resolve(fixedThreadDumpName)
      Files.copy(threadDumpFile.toPath(), fixedThreadDumpFile.toPath(), StandardCopyOption.REPLACE_EXISTING)
      println(ServiceMessage.asString("publishArtifacts", fixedThreadDumpFile.toString()))
    }
  }
}

fun waitForBackendShellWillBeLoaded(
  timeout: Duration,
  host: IProtocolHost,
  lifetime: Lifetime = Lifetime.Eternal) {
  if (ProtocolManager.isResharperBackendDisabled()) return

  frameworkLogger.info("waitForBackendShellWillBeLoaded: started")
  val timeoutTracker = TimeoutTracker(timeout)
  val shellHost = ShellHost.getInstance(host.session)
  val testHost = TestHost.getInstance(host.session)
  fun waitFor(component: String) {
    // An ended lifetime stops the wait with an exception before the timeout is checked.
    lifetime.throwIfNotAlive()
    if (timeoutTracker.isExpired) {
      RiderEnvironment.requestThreadDumpForRunningRiderBackendsBlocking(CollectThreadDumpRequest.inTest())
      attachBackendThreadDumpArtifacts()
      frameworkLogger.logAndThrow("waitForBackendShellWillBeLoaded failed", TestsFailedException("Can't start backend shell, reason: $component", timeoutTracker))
    }
    flushQueues(host)
  }

  while(!shellHost.isReady.value) waitFor("ShellHost")
  while(!testHost.isReady) waitFor("TestHost")
  frameworkLogger.info("waitForBackendShellWillBeLoaded: completed")
}

/**
 * Polls until both solution.isLoaded and nuGetHost.isLoaded are true, flushing the project's host
 * queues between checks. It then waits for the project model with its own timeout, which defaults
 * to 120 seconds.
 */
fun waitForBackendWillBeLoaded(
  project: Project,
  backendTimeout: Duration,
  projectModelTimeout: Duration = Duration.ofSeconds(120)) {
  if (ProtocolManager.isResharperBackendDisabled()) return

  frameworkLogger.info("waitForBackendWillBeLoaded: started")

  var timeoutTracker = TimeoutTracker(backendTimeout)
  // When this system property is true, the tracker is replaced with a 20-minute one whatever
  // backendTimeout was.
  if (SystemProperties.getBooleanProperty("dumpNuGetCacheFolderInArtifacts", false)) {
    timeoutTracker = TimeoutTracker(Duration.ofMinutes(20))
  }
  val solutionIsLoaded = project.solution.isLoaded
  val nugetIsLoaded = project.solution.nuGetHost.isLoaded
  while (!solutionIsLoaded.hasTrueValue || !nugetIsLoaded.hasTrueValue) {
    if (timeoutTracker.isExpired) {
      // Reports the first flag still false. "unknown reason" appears only if both flags turned
      // true between the loop check and this line.
      val reason =
        if (!solutionIsLoaded.hasTrueValue) "solution.isLoaded"
        else if (!nugetIsLoaded.hasTrueValue) "nuGetHost.isLoaded (${project.solution.nuGetHost.stateInfo.toUserString()})"
        else "unknown reason"
      RiderEnvironment.requestThreadDumpForRunningRiderBackendsBlocking(CollectThreadDumpRequest.inTest())
      attachBackendThreadDumpArtifacts()
      frameworkLogger.logAndThrow("waitForBackendWillBeLoaded failed", TestsFailedException("Can't open backend solution because of $reason", timeoutTracker))
    }
    flushQueues(project.getProtocolHost())
  }
  waitForProjectModelReady(project, projectModelTimeout)
  frameworkLogger.info("waitForBackendWillBeLoaded: completed")
}

fun closeProjectsWaitForBackendWillBeClosed(
  timeout: Duration,
  resetIdeaSettings: Boolean,
  resetReSharperSettings: Boolean
): Unit {
  for (it in ProjectManager.getInstance().openProjects) {
    closeProjectWaitForBackendWillBeClosed(it, timeout, resetIdeaSettings, /*resetReSharperSettings*/false)
  }

  // Reset all the settings at once
  if (!ProtocolManager.isResharperBackendDisabled() && resetReSharperSettings) {
    resetAllReSharperSettings(application.testProtocolHost)
  }
}

/**
 * Steps run in this order: clear the test data provider, save the workspace model cache, close the
 * project, wait until the backend reports no backed solution, then clear backend static caches,
 * optionally reset settings, and finally reset the global workspace model's virtual file URL
 * manager.
 */
fun closeProjectWaitForBackendWillBeClosed(
  project: Project,
  timeout: Duration,
  resetIdeaSettings: Boolean,
  resetReSharperSettings: Boolean
) {
  val model = project.getProtocolHost().protocol.rdShellModel
  TestApplicationManager.getInstanceIfCreated()?.setDataProvider(null)

  WorkspaceModelCache.getInstance(project)?.saveCacheNow()

  // Resetting IDE settings means closing without saving; otherwise the project is closed and
  // disposed normally.
  if (resetIdeaSettings) {
    PlatformTestUtil.forceCloseProjectWithoutSaving(project)
  } else {
    ProjectManagerEx.getInstanceEx().closeAndDispose(project)
  }

  val protocolHost = project.getProtocolHost()
  waitForBackendWillBeClosed(protocolHost, timeout)
  if (!ProtocolManager.isResharperBackendDisabled()) {
    // clearStaticCaches is skipped once the protocol host lifetime has ended.
    if (protocolHost.lifetime.isAlive) {
      model.clearStaticCaches.callSynchronously(Unit, protocolHost.protocol, protocolHost.lifetime)
    }

    if (resetReSharperSettings) {
      resetAllReSharperSettings(protocolHost)
    }
  }

  GlobalWorkspaceModel.getInstance(LocalEelMachine).resetVirtualFileUrlManager()
}

/**
 * Integer division by 1,048,576 turns bytes into MB: 268,435,456 shows as "256 MB". A max of -1,
 * which MemoryUsage uses when no limit is defined, prints as "0 MB".
 */
private fun logMemoryUsage(memoryUsage: MemoryUsage) {
  frameworkLogger.info("   Used: ${memoryUsage.used / (1024 * 1024)} MB")
  frameworkLogger.info("   Committed: ${memoryUsage.committed / (1024 * 1024)} MB")
  frameworkLogger.info("   Max: ${memoryUsage.max / (1024 * 1024)} MB")
}

fun logJvmMemoryUsage() {
  val memoryMXBean: MemoryMXBean = ManagementFactory.getMemoryMXBean()
  val heapMemoryUsage: MemoryUsage = memoryMXBean.heapMemoryUsage
  val nonHeapMemoryUsage: MemoryUsage = memoryMXBean.nonHeapMemoryUsage

  frameworkLogger.info(" Heap Memory Usage:")
  logMemoryUsage(heapMemoryUsage)

  frameworkLogger.info("Non-Heap Memory Usage:")
  logMemoryUsage(nonHeapMemoryUsage)
}

/**
 * Polls hasBackedSolution until it is false. On timeout it captures thread dumps and throws
 * TestsFailedException directly without logging an error.
 */
private fun waitForBackendWillBeClosed(
  host: IProtocolHost,
  timeout: Duration) {
  val hasSolution = host.protocol.solutionModel.hasBackedSolution
  val timeoutTracker = TimeoutTracker(timeout)
  while (hasSolution.hasTrueValue) {
    if (timeoutTracker.isExpired) {
      RiderEnvironment.requestThreadDumpForRunningRiderBackendsBlocking(CollectThreadDumpRequest.inTest())
      attachBackendThreadDumpArtifacts()
      throw TestsFailedException("Can't close backend solution", timeoutTracker)
    }

    flushQueues(host)
  }
}

/**
 * Logs at error level with the throwable attached and then rethrows the same instance, so this
 * call never returns normally.
 */
fun Logger.logAndThrow(message: String, t: Throwable) {
  error(message, t)
  throw t
}

fun getSolutionFromRiderTestDataRepo(
  unzipDir: File,
  solution: TestSolutionFromRepo
) {
  getTestDataFromRiderTestDataRepo(
    unzipDir,
    solution
  )
}

/**
 * Fetches repoUrl + "/" + zipName into a persistent cache and copies it into unzipDir through the
 * retry helper, which is given 3 and 1000L. A failed attempt deletes unzipDir and rethrows, so the
 * next attempt starts from an empty target.
 */
fun getTestDataFromRiderTestDataRepo(
  unzipDir: File,
  testData: TestDataFromRepo
) {
  val testSolution = downloadAndExtractTestDataArchiveArtifactIntoPersistentCache(testData.repoUrl + "/" + testData.zipName)
  // copy into a new instance of solution
  frameworkLogger.info("Copy project from caches to '$unzipDir'")
  TestToolsDownloadHelperState.runTestSetupActivityWithRetries("Copy project from caches to '$unzipDir'", 3, 1000L) {
    try {
      // With skipTopFolder, the children of each top-level folder land directly in unzipDir:
      // cache/Sol/A.sln becomes unzipDir/A.sln. Plain files at the top level are skipped, and the
      // stamp exclusion list is not applied.
      if (testData.skipTopFolder) {
        testSolution.listFiles()?.forEach { folder ->
          folder.listFiles()?.forEach { folderChild ->
            folderChild.copyRecursively(unzipDir.resolve(folderChild.name), true)
          }
        }
      } else {
        testSolution.listFiles()?.filter { !STAMP_FILE_EXCLUDE_LIST.contains(it.name) }?.forEach { child ->
          child.copyRecursively(unzipDir.resolve(child.name), true)
        }
      }

    }
    catch (e: Exception) {
      frameworkLogger.warn("Couldn't copy project from caches. Deleting ${testSolution.absolutePath}...", e)
      unzipDir.deleteRecursively()
      throw e
    }
  }
}

/**
 * Recomputed on every read from TestDirectories.homeDirectory.
 */
val bundledPluginsFolder: File
  get() = TestDirectories.homeDirectory.resolve("build").resolve("bundle-plugins")

/**
 * Builds the path one segment at a time: File("a").combine("b", "c") gives a/b/c, and no names
 * gives back the receiver.
 */
fun File.combine(vararg name: String) = name.fold(this) { acc, element -> File(acc, element) }

val ideaRunTestsWithBundledPlugins: Boolean
  get() = SystemProperties.getBooleanProperty("idea.run.tests.with.bundled.plugins", false)

/**
 * Turns "a\\b" into "a/b". The line-ending helper below changes only CRLF pairs, so a lone "\r" is
 * left as it is.
 */
fun String.normalizeSeparators() = replace("\\", "/")
fun String.normalizeLineEndings() = replace("\r\n", "\n")
