// Stand-in for the IDE backend's unit testing host (host code, not fetched): sessions of the solution's tests.
// A session is made of the test methods found in the solution's .cs files (methods marked [Test], [Fact],
// [Theory], [TestMethod] or [TestCase(...)]). A run starts the host's test command (system property
// rider.test.command, default "dotnet test") as a real OS process in the solution folder; each output line is
// told, and a line "Passed|Failed|Skipped <name>" gives the result of the test whose full name ends with <name>.
// When the process ends the session's launch count grows by one and it is idle again. A debug run is the same
// run under a debug session listed in the unit test debugger sessions.
package com.jetbrains.rider.model

import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.rider.unitTesting.RiderUnitTestDebuggerSession
import com.jetbrains.rider.unitTesting.RiderUnitTestDebuggerSessionsManager
import com.jetbrains.rd.util.reactive.ViewableMap
import com.jetbrains.rider.projectView.Solution
import com.jetbrains.rider.projectView.getSolutionDirectory
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

class RdUnitTestHost(val project: Project) {
  val sessions = ViewableMap<String, RdUnitTestSession>()
  private val processes = ConcurrentHashMap<String, Process>()

  fun createSession(id: String): RdUnitTestSession {
    val session = RdUnitTestSession(id)
    discover(getSolutionDirectory(project)).forEach { session.elements[it] = RdUnitTestElement(it) }
    sessions[id] = session
    session.isReady.value = true
    return session
  }

  fun run(session: RdUnitTestSession, onEnd: () -> Unit = {}) {
    val command = (System.getProperty("rider.test.command") ?: "dotnet test").split(' ').filter { it.isNotEmpty() }
    session.state.set(RdUnitTestSessionState.Running)
    session.elements.values.forEach { it.status.set(RdUnitTestStatus.Unknown) }
    thread(name = "test run of ${session.id}", isDaemon = true) {
      try {
        val process = ProcessBuilder(command).directory(getSolutionDirectory(project)).redirectErrorStream(true).start()
        processes[session.id] = process
        process.inputStream.bufferedReader().forEachLine { line ->
          session.output.fire(line)
          RESULT.find(line)?.let { m ->
            val status = when (m.groupValues[1]) { "Passed" -> RdUnitTestStatus.Success; "Failed" -> RdUnitTestStatus.Failed; else -> RdUnitTestStatus.Ignored }
            session.elements.values.filter { it.id == m.groupValues[2] || it.id.endsWith("." + m.groupValues[2]) }.forEach { it.status.set(status) }
          }
        }
        process.waitFor()
      } catch (e: java.io.IOException) {
        session.output.fire("cannot start ${command.first()}: ${e.message}")
      } finally {
        processes.remove(session.id)
        onEnd()
        session.launchCount.set((session.launchCount.valueOrNull ?: 0) + 1)
        session.state.set(RdUnitTestSessionState.Idle)
      }
    }
  }

  /**
   * Runs the session's tests under a debug session, known to the unit test debugger sessions while the run lasts
   * (the test command runs as it is: no .NET debugger here stops it).
   */
  fun debug(session: RdUnitTestSession) {
    val debuggerSessions = RiderUnitTestDebuggerSessionsManager.getInstance(project).sessions
    val environment = ExecutionEnvironment(project, DefaultDebugExecutor.getDebugExecutorInstance(), RunConfiguration(session.id, project), null)
    val debugSession = XDebuggerManager.getInstance(project).startSession(session.id) { object : XDebugProcess(it) {} }
    val debuggerSession = RiderUnitTestDebuggerSession(environment, debugSession)
    debuggerSessions.add(debuggerSession)
    run(session) { debugSession.stop(); debuggerSessions.remove(debuggerSession) }
    debugSession.resume()
  }

  /** The run settings of the session's tests in [file]. */
  fun createRunSettings(session: RdUnitTestSession, file: File): RunnerAndConfigurationSettings =
    RunnerAndConfigurationSettings(RunConfiguration("${session.id}: ${file.name}", project))

  /** Ends the session's running test process, if any. */
  fun abort(session: RdUnitTestSession) {
    processes[session.id]?.destroy()
  }

  private fun discover(folder: File): List<String> = folder.walk().filter { it.isFile && it.extension == "cs" }.sortedBy { it.path }.flatMap { file ->
    var namespace = ""
    var className = ""
    var marked = false
    file.readLines().mapNotNull { line ->
      NAMESPACE.find(line)?.let { namespace = it.groupValues[1] + "." }
      CLASS.find(line)?.let { className = it.groupValues[1] }
      if (TEST_ATTRIBUTE.containsMatchIn(line)) marked = true
      METHOD.find(line)?.takeIf { marked }?.let { marked = false; "$namespace$className.${it.groupValues[1]}" }
    }
  }.toList()

  private companion object {
    val RESULT = Regex("""^\s*(Passed|Failed|Skipped)\s+([\w.]+)""")
    val NAMESPACE = Regex("""^\s*namespace\s+([\w.]+)""")
    val CLASS = Regex("""\bclass\s+(\w+)""")
    val TEST_ATTRIBUTE = Regex("""\[(Test|Fact|Theory|TestMethod|TestCase)\b""")
    val METHOD = Regex("""\bvoid\s+(\w+)\s*\(""")
  }
}

val Solution.rdUnitTestHost: RdUnitTestHost get() = project.getService(RdUnitTestHost::class.java)
