package com.jetbrains.rider.test.scriptingApi

import com.intellij.execution.CantRunException
import com.intellij.execution.ProgramRunnerUtil
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.execution.ui.ObservableConsoleView
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.Key
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.rd.platform.util.lifetime
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.util.idea.pumpMessages
import com.jetbrains.rider.debugger.DebuggerWorkerProcessHandler
import com.jetbrains.rider.debugger.DotNetDebugProcess
import com.jetbrains.rider.debugger.DotNetDebugRunner
import com.jetbrains.rider.debugger.getDotnetDebugProcess
import com.jetbrains.rider.debugger.getDotnetDebugProcessOrThrow
import com.jetbrains.rider.run.RiderAsyncProgramRunner
import com.jetbrains.rider.test.framework.attachBackendThreadDumpArtifacts
import com.jetbrains.rider.test.framework.frameworkLogger
import java.io.File
import java.time.Duration
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlin.test.fail

/**
 * Starts and stops a debugger session on an unit test.
 *
 * Use the [test] lambda to add assertions while debugging session is active.
 *
 * Use the [beforeRun] lambda to change anything on a session.
 */
fun debugUnitTests(
  project: Project,
  testFile: File,
  beforeRun: (RiderUnitTestScriptingFacade) -> Unit,
  exitProcessAfterTest: Boolean = false,
  test: (DebugTestExecutionContext) -> Unit
) {
  debugAllUnitTests(project, testFile, 1, beforeRun, beforeTest = { }, exitProcessAfterTest, test)
}

/**
 * Starts and stops a debugger session on several unit tests.
 * Use [expectedSessionsCount] parameter to set up total sessions count.
 *
 * Use the [test] lambda to add assertions while session is active.
 *
 * Use the [beforeRun] lambda to change anything on a session.
 */
@Suppress("UNUSED")
fun debugAllUnitTests(
  project: Project,
  testFile: File,
  expectedSessionsCount: Int,
  beforeRun: (RiderUnitTestScriptingFacade) -> Unit,
  beforeTest: (ExecutionEnvironment) -> Unit,
  exitProcessAfterTest: Boolean = false,
  test: (DebugTestExecutionContext) -> Unit
) = withUtFacade(project) { facade ->
  beforeRun(facade)
  facade.withTestsSession(expectedSessionsCount) { unitSession ->
    val settings = facade.runAllTests(unitSession, testFile)

    startDebugSession(
      project.lifetime,
      project,
      settings,
      beforeRun = beforeTest,
      outputConsumerSource = OutputConsumerSource.PROCESS_OUTPUT,
      outputConsumer = { output -> unitSession.outputBuffer.put(output) },
      outputTypeFilter = { it != ProcessOutputTypes.SYSTEM }
    ).let { (session, _) ->
      try {
        test(
          DebugTestExecutionContext(
            System.out,
            session
          )
        )
      } finally {
        // Runs even when test throws, so the target and worker processes are always waited for and
        // the session disposed.
        shutdownDebuggerSession(session, exitProcessAfterTest)
      }
    }
  }
}

internal fun startDebugSession(
  lt: Lifetime,
  project: Project,
  settings: RunnerAndConfigurationSettings,
  beforeRun: (ExecutionEnvironment) -> Unit,
  outputConsumer: (String) -> Unit,
  timeout: Duration = Duration.ofSeconds(20),
  outputConsumerSource: OutputConsumerSource,
  outputTypeFilter: (Key<*>) -> Boolean
): Pair<XDebugSession, ExecutionEnvironment> {
  val executor = DefaultDebugExecutor.getDebugExecutorInstance()
  val executorId = "Debug"
  val runner = ProgramRunnerUtil.getRunner(executorId, settings)
  assertNotNull(runner)
  assertTrue(runner.canRun(executorId, settings.configuration))

  val env = ExecutionEnvironment(executor, runner, settings, project)
  beforeRun(env)

  // Must come after beforeRun, so a value that beforeRun already put under this key is kept and
  // true is only the default.
  env.putUserDataIfAbsent(DotNetDebugRunner.FIRE_INITIALIZED_MANUALLY, true)

  var executionException: Throwable? = null
  // Captures a start failure so the wait below can stop early and rethrow it, instead of running
  // out the timeout.
  env.putUserData(RiderAsyncProgramRunner.EXECUTION_ERROR_HANDLER_KEY) { error ->
    executionException = error
    Unit
  }

  var console: ExecutionConsole? = null
  var executionStarted = false

  frameworkLogger.info("Start debugging")
  // The callback may run later; it reports back only through executionStarted and console, which
  // the pump loop below polls.
  runner.execute(env) { runContentDescriptor: RunContentDescriptor? ->
    executionStarted = true
    console = runContentDescriptor?.executionConsole
    val handler = runContentDescriptor?.processHandler as? DebuggerWorkerProcessHandler
    // A missing worker handler is only logged; the output subscription below still goes ahead with
    // whatever handler the descriptor has.
    if (handler == null) {
      frameworkLogger.warn("DebuggerWorkerProcessHandler is null")
    }

    when (outputConsumerSource) {
      OutputConsumerSource.PROCESS_OUTPUT -> consumeProcessOutput(handler, runContentDescriptor, outputConsumer, outputTypeFilter)
      OutputConsumerSource.CONSOLE_OUTPUT -> consumeConsoleOutput(lt, runContentDescriptor) { text, _ -> outputConsumer(text) }
    }
  }

  // Keeps processing events until the callback has run or an error was reported, for at most
  // timeout (20 s by default).
  pumpMessages(timeout) { executionStarted || executionException != null }

  // Checked before executionStarted, so a reported error wins even if the callback also ran.
  if (executionException != null) {
    throw CantRunException("Failed to start debug session", executionException)
  }

  if (!executionStarted) {
    fail("Debug session was not started within ${timeout.toMillis()} ms")
  }

  // The return inside let leaves startDebugSession; the provider lookup below runs only when no
  // console was obtained.
  console?.let {
    val xDebugger = XDebuggerManager.getInstance(project)
    val debugSession =  xDebugger.getDebugSession(it) ?: fail("Can't get XDebugSession by ExecutionConsole")
    return debugSession to env
  }

  // Fallback for runs without a console: beforeRun must have put a provider under this key,
  // otherwise the start fails.
  val provider = env.getUserData(DEBUG_SESSION_PROVIDER_KEY)
                 ?: fail("Console is null but there is no custom debug session provider we could obtain debug session from")
  return provider.getDebugSession() to env
}

private fun consumeProcessOutput(
  workerProcessHandler: DebuggerWorkerProcessHandler?,
  runContentDescriptor: RunContentDescriptor?,
  outputConsume: (String) -> Unit,
  outputTypeFilter: (Key<*>) -> Boolean,
) {
  // Any process handler type is accepted here, not only DebuggerWorkerProcessHandler.
  val handlerToListen = runContentDescriptor?.processHandler
  if (handlerToListen == null) {
    frameworkLogger.warn("Handler to listen is null, can't subscribe on output")
    return
  }

  handlerToListen.addProcessListener(ProcessOutputLogger(outputConsume, outputTypeFilter))
}

private fun consumeConsoleOutput(
  lt: Lifetime,
  runContentDescriptor: RunContentDescriptor?,
  outputConsume: (String, Key<*>) -> Unit
) {
  val consoleView = runContentDescriptor?.executionConsole

  // Only ConsoleViewImpl gets a listener; any other console type yields no output at all. The
  // listener lives until lt ends, which in debugAllUnitTests is the project lifetime.
  when (consoleView) {
    is ConsoleViewImpl -> consoleView.addChangeListener(object : ObservableConsoleView.ChangeListener {
      override fun textAdded(text: String, type: ConsoleViewContentType) {
        // Console text is always reported as standard output
        outputConsume(text, ProcessOutputTypes.STDOUT)
      }
    }, lt.createNestedDisposable("startDebugSession"))
  }
}

fun shutdownDebuggerSession(session: XDebugSession, exitProcessAfterTest: Boolean, timeout: Duration = Duration.ofSeconds(10)) {
  frameworkLogger.info("shutdownDebuggerSession started")
  // With the flag set, the session is stopped up front instead of waiting for the target to exit
  // by itself.
  if (exitProcessAfterTest) {
    frameworkLogger.info("Destroy target process manually")
    session.stop()
  }

  val dotnetDebugProcess = session.getDotnetDebugProcess()
  // Prefers the .NET debug process handler and falls back to the session's own; if neither is a
  // DebuggerWorkerProcessHandler, only the generic wait below is done.
  val handler = (dotnetDebugProcess?.processHandler ?: session.debugProcess.processHandler) as? DebuggerWorkerProcessHandler

  if (handler != null) {
    val targetProcessHandler = handler.target
    val debuggerWorkerRealHandler = handler.debuggerWorkerRealHandler
    if (targetProcessHandler != null) {
      frameworkLogger.info("targetProcessHandler.waitFor started")
      // waitFor(0L) polls without blocking, so events keep being pumped. On timeout it escalates:
      // stop the session, wait once more, then destroy; worst case is 2 × timeout (20 s by
      // default).
      if (!pumpMessages(timeout) { targetProcessHandler.waitFor(0L) }) {
        frameworkLogger.error("Debugger target process didn't stop in ${timeout.toSeconds()} sec." +
                              (if (exitProcessAfterTest) ""
                              else " Please pass killProcessAfterTest flag if needed"))
        frameworkLogger.info("Destroy target process manually")
        session.stop()
        if (!pumpMessages(timeout) { targetProcessHandler.waitFor(0L) }) {
          frameworkLogger.error("Debugger target process didn't stop even after stopping debug session in ${timeout.toSeconds()} sec")
          targetProcessHandler.destroyProcess()
        }
      }
      frameworkLogger.info("targetProcessHandler.waitFor finished")
    }

    frameworkLogger.info("debuggerWorkerRealHandler.waitFor started")
    if (!pumpMessages(timeout) { debuggerWorkerRealHandler.waitFor(0L) }) {
      val message = "Debugger process didn't stop in ${timeout.toSeconds()} sec." +
                    " Destroy debugger worker process"
      // Slow shutdown is only a warning when the caller asked for the process to be stopped, and
      // an error otherwise.
      if (exitProcessAfterTest)
        frameworkLogger.warn(message)
      else
        frameworkLogger.error(message)

      // Thread dumps are taken before destroyProcess, while the threads still exist.
      dumpDebuggerAndDebugeeThreads(session.getDotnetDebugProcessOrThrow(), handler)
      debuggerWorkerRealHandler.destroyProcess()
      if (!pumpMessages(timeout) { debuggerWorkerRealHandler.waitFor(0L) }) {
        frameworkLogger.error("Debugger process wasn't destroyed in ${timeout.toSeconds()} sec.")
      }
      else {
        frameworkLogger.info("Debugger process destroyed")
      }
    }

    frameworkLogger.info("debuggerWorkerRealHandler.waitFor finished")
  }
  else {
    frameworkLogger.info("debuggerWorkerProcessHandler is null, start waiting process exit or stop...")
    session.debugProcess.processHandler.waitForExitOrStop(timeout, true, true)
  }

  // Reached on every path, after all waits have either succeeded or timed out.
  disposeDebugSession(session)
  frameworkLogger.info("shutdownDebuggerSession finished")
}

private fun dumpDebuggerAndDebugeeThreads(process: DotNetDebugProcess, debuggerWorkerProcessHandler: DebuggerWorkerProcessHandler) {
  val debuggerProcessId = getDebuggerProcessIdForThreadsDump(debuggerWorkerProcessHandler)
  val debugeeProcessId = getDebugeeProcessIdForThreadsDump(process, debuggerWorkerProcessHandler)
  val pidsToGetThreadDump = arrayOf(debuggerProcessId, debugeeProcessId)
  // Ids that could not be obtained are dropped, so the dump may cover one process or none.
  dumpThreads(pidsToGetThreadDump.filterNotNull().toTypedArray())
  attachBackendThreadDumpArtifacts()
}

private fun getDebuggerProcessIdForThreadsDump(debuggerWorkerProcessHandler: DebuggerWorkerProcessHandler): Long? {
  val debuggerProcessId = debuggerWorkerProcessHandler.pid?.toLong()
  if (debuggerProcessId == null) {
    frameworkLogger.warn("Could not get debugger thread dumps, because debuggerProcessId is null")
  }
  return debuggerProcessId
}

private fun getDebugeeProcessIdForThreadsDump(process: DotNetDebugProcess, debuggerWorkerProcessHandler: DebuggerWorkerProcessHandler): Long? {
  val targetProcessId = process.sessionInfo.valueOrNull?.info?.processId?.toLong()
  if (targetProcessId == null) {
    frameworkLogger.warn("Could not get debugee thread dumps, because targetProcessId is null")
    return null
  }

  if (!debuggerWorkerProcessHandler.targetProcessIsAlive) {
    frameworkLogger.warn("Could not get debugee thread dumps, because debugee is not alive")
    return null
  }

  val isMono = process.sessionInfo.valueOrNull?.info?.isMono
  if (isMono == true) {
    frameworkLogger.warn("Could not get debugee thread dumps, because debugee is running on Mono")
    return null
  }

  // Only an explicit false yields an id; a missing value counts as unknown and gives no debugee
  // dump.
  if (isMono == false) return targetProcessId

  frameworkLogger.warn("Could not get debugee thread dumps, because it is not known whether debugee is running on Mono")
  return null
}
