package com.jetbrains.rider.test.scriptingApi

import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.util.idea.pumpMessages
import java.util.concurrent.LinkedBlockingQueue
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.RdUnitTestHost
import com.jetbrains.rider.model.rdUnitTestHost
import com.jetbrains.rider.projectView.getSolutionDirectory
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.unitTesting.trees.RiderUnitTestTreeSessionDescriptor
import kotlinx.coroutines.withTimeout
import java.io.File
import java.time.Duration
import kotlin.test.assertTrue
import kotlin.time.toKotlinDuration

/** Unit testing of a project's solution through the backend's unit test host: sessions made, run and read. */
class RiderUnitTestScriptingFacade(val project: Project, lifetime: Lifetime) {
  private val definition = lifetime.createNested()
  val lifetime: Lifetime get() = definition
  val host: RdUnitTestHost = project.solution.rdUnitTestHost
  private val sessions = mutableListOf<RiderUnitTestTreeSessionDescriptor>()

  companion object {
    val defaultTimeout: Duration = Duration.ofSeconds(60)
  }

  fun log(message: String) = frameworkLogger.info("[UT] $message")

  fun activateExplorer() {
    log("Activate unit test explorer")
    ToolWindowManager.getInstance(project).getToolWindow("Unit Tests")?.activate(null)
  }

  /** A session of the solution's tests for a test to run in; its run's output lines are gathered in [outputBuffer]. */
  class TestsSession(val descriptor: RiderUnitTestTreeSessionDescriptor) {
    val outputBuffer = LinkedBlockingQueue<String>()
  }

  private fun newSession() = RiderUnitTestTreeSessionDescriptor(host.createSession("Session #${sessions.size + 1}")).also { sessions.add(it) }

  /** Runs [action] with a new session of the solution's tests, waits for its [expectedSessionsCount] runs, then ends it. */
  fun <T> withTestsSession(expectedSessionsCount: Int, action: (TestsSession) -> T): T {
    val session = TestsSession(newSession())
    try {
      return action(session).also { pumpMessages(defaultTimeout) { (session.descriptor.rdSession.launchCount.valueOrNull ?: 0) >= expectedSessionsCount } }
    } finally {
      abortAndWait(session.descriptor)
    }
  }

  /** The run settings of the session's tests in [testFile]. */
  fun runAllTests(session: TestsSession, testFile: File): RunnerAndConfigurationSettings {
    log("Run all tests in ${testFile.name}: ${session.descriptor.rdSession.id}")
    session.descriptor.rdSession.output.advise(lifetime) { session.outputBuffer.put(it) }
    return host.createRunSettings(session.descriptor.rdSession, testFile)
  }

  /** Makes a session of all tests in the solution and debugs it. */
  fun startDebugAllTestsInSolution(): RiderUnitTestTreeSessionDescriptor = newSession().also {
    log("Debug all tests in solution: ${it.rdSession.id}")
    host.debug(it.rdSession)
  }

  /** Ends the session's test run and waits until the session is idle. */
  fun abortAndWait(session: RiderUnitTestTreeSessionDescriptor) {
    host.abort(session.rdSession)
    pumpMessages(defaultTimeout) { session.rdSession.state.valueOrNull?.isIdle == true }
  }

  /** Makes a session of all tests in the solution, waits until it is ready, runs it and waits for its results. */
  suspend fun runAllTestsInSolutionSuspending(runTestsTimeout: Duration, sessionInitTimeout: Duration) {
    val session = newSession()
    log("Run all tests in solution: ${session.rdSession.id}, ${session.rdSession.elements.size} tests")
    withTimeout(sessionInitTimeout.toKotlinDuration()) { waitForAnySessionReady(session) }
    host.run(session.rdSession)
    withTimeout(runTestsTimeout.toKotlinDuration()) { waitForSessionResults(session, 1) }
  }

  fun logAllElements() = sessions.forEach { session ->
    session.rdSession.elements.values.forEach { log("${session.rdSession.id}: ${it.id} ${it.status.valueOrNull}") }
  }

  /** Ends the test runs still going and everything the facade's lifetime owns. */
  fun close() {
    sessions.forEach { host.abort(it.rdSession) }
    definition.terminate()
  }
}

fun createUtFacade(project: Project, activateExplorer: Boolean): RiderUnitTestScriptingFacade =
  RiderUnitTestScriptingFacade(project, project.lifetime).also { if (activateExplorer) it.activateExplorer() }

/** Runs [action] with a unit testing facade of [project], closed after it. */
fun <T> withUtFacade(project: Project, action: (RiderUnitTestScriptingFacade) -> T): T {
  val facade = createUtFacade(project, true)
  try {
    return action(facade)
  } finally {
    facade.close()
  }
}

/** Each project of the solution has built files in its bin folder. */
fun checkThatBuildArtifactsExist(project: Project) {
  getSolutionDirectory(project).walk().filter { it.extension == "csproj" }.forEach {
    val bin = it.resolveSibling("bin")
    assertTrue(bin.walk().any(File::isFile), "No build artifacts of ${it.name} in $bin")
  }
}
