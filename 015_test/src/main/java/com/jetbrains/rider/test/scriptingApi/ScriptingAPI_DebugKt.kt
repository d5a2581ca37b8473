/*
 * Helpers for debugger tests that write a paused session's state to the context's stream, read and
 * select .NET execution stacks, wait on semaphores, and debug every unit test in a solution.
 * Waiting works by pumping messages until a condition holds or a timeout passes, so the caller's
 * thread keeps serving queued work. debugAllUnitTestsInSolution tracks a single current session
 * through resume and stop callbacks and runs the test body once per expected session.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.startOnUiAsync
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.util.idea.pumpMessages
import com.jetbrains.rider.debugger.DotNetCompoundFrame
import com.jetbrains.rider.debugger.DotNetDebugProcess
import com.jetbrains.rider.debugger.DotNetExecutionStack
import com.jetbrains.rider.debugger.dotnetDebugProcessOrThrow
import com.jetbrains.rider.debugger.dotnetSuspendContextOrThrow
import com.jetbrains.rider.model.debuggerWorker.ExecutionContextProxy
import com.jetbrains.rider.model.debuggerWorker.ThreadProxy
import com.jetbrains.rider.test.debugger.XDebuggerTestHelper
import com.jetbrains.rider.test.framework.flushQueues
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.unitTesting.RiderUnitTestDebuggerSessionsManager
import java.io.File
import java.io.PrintStream
import java.time.Duration
import java.util.concurrent.Semaphore
import kotlin.test.assertNotNull
import kotlin.test.fail
import kotlin.time.Duration.Companion.seconds

/**
 * Writes the execution point, then the frame, then the variables one indent level deeper, with
 * childrenLevel passed on to dumpVariables.
 */
fun DebugTestExecutionContext.dumpFullCurrentDataWithoutLines(childrenLevel: Int = 0) {
  frameworkLogger.info("Dumping of full data started...")
  dumpExecutionPoint(false)
  dumpFrame(false)
  withIndent {
    dumpVariables(childrenLevel)
  }
  stream.println()
  frameworkLogger.info("Full data dumped")
}

/**
 * Same as the full dump but leaves out the execution point, so only frame and variables are
 * written.
 */
fun DebugTestExecutionContext.dumpPositionWithoutPointer(childrenLevel: Int = 0) {
  frameworkLogger.info("Dumping of position without execution pointer started...")
  dumpFrame(false)
  withIndent {
    dumpVariables(childrenLevel)
  }
  stream.println()
  frameworkLogger.info("Position dumped")
}

/**
 * Returns without output if the session's process is not a DotNetDebugProcess. The points are
 * gathered on the UI thread under the worker process lifetime while this thread pumps messages
 * until the deferred finishes or the timeout passes.
 */
fun DebugTestExecutionContext.dumpSequencePoints(timeout: Duration = Duration.ofSeconds(5)) {
  frameworkLogger.info("Dumping sequence points...")
  val dotNetDebugProcess = session.debugProcess as? DotNetDebugProcess ?: return
  val deferred = dotNetDebugProcess.workerProcessLifetime.startOnUiAsync {
    dumpSequencePointsDeferred(dotNetDebugProcess, this@dumpSequencePoints)
  }
  pumpMessages(timeout) { deferred.isCompleted }

  if (!deferred.isCompleted) {
    frameworkLogger.error("Could not dump sequence points for 5000 ms")
    return
  }

  // Output is the file's short name, then for each method its token, one line per sequence point
  // with offset and start/end line and column, and a blank line.
  for (fileAndPoints in deferred.getCompleted())
  {
    stream.println("${File(fileAndPoints.file).name}")
    for (sequencePointsSource in fileAndPoints.sequencePoints)
    {
      for (proxy in sequencePointsSource.methods) {
        stream.println("MethodToken ${proxy.methodToken}")
        for (sequencePoint in proxy.sequencePoints)
        {
          stream.println("Offset ${sequencePoint.offset}, (${sequencePoint.startLine}, ${sequencePoint.startColumn}) - (${sequencePoint.endLine}, ${sequencePoint.endColumn})")
        }

        stream.println()
      }
    }
  }
}

/**
 * Blocks for at most 10 seconds on the suspending frame query, labelled with the stack's display
 * name.
 */
fun DotNetExecutionStack.getFrames(): List<DotNetCompoundFrame> = runBlockingWithFlushing("getFrames $displayName", 10.seconds){ getFramesSuspending() }

fun DebugTestExecutionContext.getExecutionStacks(): List<DotNetExecutionStack> = runBlockingWithFlushing("getExecutionStacks", 10.seconds){
  session.dotnetSuspendContextOrThrow.getExecutionStacksSuspending()
}

/**
 * Only works while the session is suspended, because require throws when the worker has no suspend
 * context. The active thread becomes the given stack's thread id.
 */
fun DebugTestExecutionContext.setActiveStack(executionStack: DotNetExecutionStack){
  val sessionProxy = session.dotnetDebugProcessOrThrow.sessionProxy
  val suspendContext = sessionProxy.suspendContext.value
  require(suspendContext != null)
  val executionContextProxy = suspendContext as ExecutionContextProxy
  executionContextProxy.activeThread.set(executionStack.threadProxy.threadId)
}

fun DebugTestExecutionContext.getCurrentThreadId(): Long = getCurrentThread().threadId

/**
 * Any broken link yields null and fails the assertion: a session that is not XDebugSessionImpl, a
 * current stack that is not a DotNetExecutionStack, or an active stack that is not a ThreadProxy.
 */
fun DebugTestExecutionContext.getCurrentThread(): ThreadProxy {
  val currentStack = (session as? XDebugSessionImpl)?.currentExecutionStack as? DotNetExecutionStack
  val threadProxy = currentStack?.context?.executionContextProxy?.activeStack as? ThreadProxy
  return assertNotNull(threadProxy, "Current thread proxy is null")
}

/**
 * tryAcquire runs on each pump check, so returning true means one permit was taken. On timeout it
 * logs an error and returns false without throwing.
 */
fun waiter(semaphore: Semaphore, timeout: Duration, parentOperation: String): Boolean{
  frameworkLogger.info("${parentOperation}: Waiting for semaphore with timeout ${timeout.toMillis()} ms.")
  val startTime = System.currentTimeMillis()
  val waitRes = pumpMessages(timeout) {
    semaphore.tryAcquire()
  }
  if (!waitRes) {
    frameworkLogger.error("${parentOperation}: Semaphore was not acquired within ${timeout.toMillis()} ms")
    return false
  }
  frameworkLogger.info("${parentOperation}: Waiting for semaphore done. Elapsed time: ${System.currentTimeMillis() - startTime} ms")
  return true
}

internal fun disposeDebugSession(session: XDebugSession) {
  XDebuggerTestHelper.disposeDebugSession(session)
}

fun debugAllUnitTestsInSolution(
  project: Project,
  facade: RiderUnitTestScriptingFacade,
  expectedSessionsCount: Int,
  stream: PrintStream,
  beforeTest: (ExecutionEnvironment) -> Unit,
  exitProcessAfterTest: Boolean,
  test: DebugTestExecutionContext.() -> Unit,
) {
  // Ending the lifetime when the block exits also ends the subscription to the session list below.
  Lifetime.using { lf ->
    var currentSession: XDebugSession? = null

    RiderUnitTestDebuggerSessionsManager.getInstance(project).sessions.view(lf) { subLt, session ->

      beforeTest.invoke(session.executionEnvironment)

      session.xDebugSession.sessionResumed {
        // Checks that a session resumes only when no other is current, which is enforced only when
        // JVM assertions are on.
        assert(currentSession == null)
        currentSession = session.xDebugSession
      }

      session.xDebugSession.sessionStopped {
        disposeDebugSession(session.xDebugSession)
        currentSession = null
      }
    }

    frameworkLogger.info("Start debugging")
    val sessionDescriptor = facade.startDebugAllTestsInSolution()

    // Any failure, including fail on a timeout, is logged rather than thrown, and then
    // abortAndWait is skipped.
    runCatching {
      repeat(expectedSessionsCount) {
        val timeout = RiderUnitTestScriptingFacade.defaultTimeout
        if (!pumpMessages(timeout) { currentSession != null })
          fail("session #$it was not started for timeout ${timeout.toMillis()} ms")

        // Clearing currentSession after the test makes the next iteration wait for a newly resumed
        // session, and finally shuts the session down even when the test throws.
        val session = currentSession!!
        try {
          val context = DebugTestExecutionContext(stream, session)
          test(context)
          currentSession = null
          flushQueues()
        }
        finally {
          shutdownDebuggerSession(session, exitProcessAfterTest)
        }
      }
      facade.abortAndWait(sessionDescriptor)
    }.getOrLogException(frameworkLogger)
  }
}
