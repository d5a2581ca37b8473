/*
 * Test helpers that block or suspend until the editor's typing work has settled, so a test can
 * continue. When the patch engine is enabled, the wait is per frontend session: it commits
 * documents, flushes the IDE event queue and awaits the async request executor until its queue is
 * empty. Otherwise it polls the project's typing sessions until none is active, first releasing
 * last-focused-editor suppression if the caller asks for it. Each entry point has a blocking form
 * (runBlockingWithFlushing or pumpMessages) and a suspending form (withTimeoutAndDump or
 * withTimeoutOrNull with delay).
 */
package com.jetbrains.rider.test

import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ReadConstraint
import com.intellij.openapi.application.constrainedReadAction
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.util.application
import com.jetbrains.rdclient.client.getFrontendSessions
import com.jetbrains.rdclient.patches.isPatchEngineEnabled
import com.jetbrains.rdclient.patches.isTypingSessionEnabled
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.rdclient.testFramework.frameworkLogger
import com.jetbrains.rdclient.util.idea.pumpMessages
import com.jetbrains.rider.editorActions.TypingSessions
import com.jetbrains.rider.editors.LastFocusedEditorSuppressor
import com.jetbrains.rider.test.scriptingApi.runBlockingWithFlushing
import com.jetbrains.rider.test.scriptingApi.withTimeoutAndDump
import java.time.Duration
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.nanoseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.time.withTimeoutOrNull

/**
 * Delegates to the project overload; project!! throws for an editor that has no project.
 */
fun Editor.waitForTypingSessionTermination(timeout: Duration, reason: String, terminateEditorSuppression: Boolean) {
  waitForTypingSessionTermination(project = project!!,
                                  timeout = timeout,
                                  reason = reason,
                                  terminateEditorSuppression = terminateEditorSuppression)
}

suspend fun Editor.waitForTypingSessionTerminationSuspending(timeout: Duration, reason: String, terminateEditorSuppression: Boolean) {
  waitForTypingSessionTerminationSuspending(project = project!!,
                                  timeout = timeout,
                                  reason = reason,
                                  terminateEditorSuppression = terminateEditorSuppression)
}

/**
 * Waits for current typing session termination and terminates editor suppression for the last focused editor if [terminateEditorSuppression]
 */
fun waitForTypingSessionTermination(actionId: String, dataContext: DataContext, timeout: Duration, reason: String, terminateEditorSuppression: Boolean) {
  val editor: Editor? = CommonDataKeys.EDITOR.getData(dataContext)
  // The data context's project wins, with the editor's project as fallback; if neither exists the
  // function returns without any wait, the patch-engine wait included.
  val project: Project = (CommonDataKeys.PROJECT.getData(dataContext) ?: editor?.project) ?: return
  // If we're running outside an editor (like the Project view), or we have an Editor but the
  // action is not typing related, wait for the current typing session to quiesce.
  if (editor == null || !TypingSessions.isAllowedActions(actionId, editor)) {
    waitForTypingSessionTermination(project,
                                    timeout,
                                    reason,
                                    terminateEditorSuppression)
  }
  // Runs on both branches, so the patch engine is awaited even when the typing-session wait was
  // skipped.
  waitForPatchEngine(timeout, reason)
}

suspend fun waitForTypingSessionTerminationSuspending(actionId: String, dataContext: DataContext, timeout: Duration, reason: String, terminateEditorSuppression: Boolean) {
  val editor: Editor? = CommonDataKeys.EDITOR.getData(dataContext)
  val project: Project = (CommonDataKeys.PROJECT.getData(dataContext) ?: editor?.project) ?: return
  // If we're running outside an editor (like the Project view), or we have an Editor but the
  // action is not typing related, wait for the current typing session to quiesce.
  if (editor == null || !TypingSessions.isAllowedActions(actionId, editor)) {
    waitForTypingSessionTerminationSuspending(project,
                                    timeout,
                                    reason,
                                    terminateEditorSuppression)
  }
  waitForPatchEngineSuspending(timeout, reason)
}

/**
 * Converts java.time to kotlin.time by adding the two parts; for example, 1.5 s is seconds = 1 and
 * nano = 500000000, which gives 1.5.seconds.
 */
fun waitForPatchEngine(timeout: Duration, reason: String) =
  waitForPatchEngine(reason, timeout.seconds.seconds + timeout.nano.nanoseconds)

suspend fun waitForPatchEngineSuspending(timeout: Duration, reason: String) =
  waitForPatchEngineSuspending(reason, timeout.seconds.seconds + timeout.nano.nanoseconds)

fun waitForPatchEngine(reason: String, timeout: kotlin.time.Duration = 5.minutes) {
  // Without the patch engine this is a no-op, whatever the timeout.
  if (!isPatchEngineEnabled()) return
  // The check only runs when JVM assertions are enabled.
  assert(!application.isWriteAccessAllowed) { "Must not be called under the write lock" }
  // Each session gets its own full timeout, so the total wait can reach the timeout times the
  // number of sessions. A failure or timeout in one session is logged, and the next session is
  // still awaited.
  getFrontendSessions(application).forEach { session ->
    runCatching {
      // Blocks the calling thread under a label built from the reason and timed by the given
      // timeout.
      runBlockingWithFlushing("$reason::waitForPatchEngine", timeout) {
        waitForPatchEngine(session)
      }
    }.getOrLogException(Logger.getInstance(ClientSessionsManager::class.java))
  }
}

suspend fun waitForPatchEngineSuspending(reason: String, timeout: kotlin.time.Duration = 5.minutes) {
  if (!isPatchEngineEnabled()) return
  assert(!application.isWriteAccessAllowed) { "Must not be called under the write lock" }
  // Same per-session loop as the blocking form, but it suspends instead of blocking the thread.
  getFrontendSessions(application).forEach { session ->
    runCatching {
      withTimeoutAndDump("$reason::waitForPatchEngine", timeout) {
        waitForPatchEngine(session)
      }
    }.getOrLogException(Logger.getInstance(ClientSessionsManager::class.java))
  }
}

/**
 * Runs two full passes. Each pass loops until the executor reports an empty request queue after
 * documents are committed and events are flushed. Only the caller's timeout bounds a queue that
 * never empties.
 */
private suspend fun waitForPatchEngine(session: ClientAppSession) {
  // Runs the whole wait twice; each pass repeats until the executor's request queue is empty
  val times = 2
  for (i in 1..times) {
    // The executor is fetched again on each pass, not once per call.
    val source = FrontendAsyncRequestExecutor.getInstance(session)
    do {
      // Wait until the documents of every project session are committed
      session.projectSessions.forEach { projectSession ->
        constrainedReadAction(ReadConstraint.withDocumentsCommitted(projectSession.project)) {
        }
      }

      // Now flush the event queue.
      IdeEventQueue.getInstance().flushQueue()

      // The queue is checked only after committing and flushing, so requests queued by those steps
      // are seen in the same iteration.
      if (source.isRequestQueueEmpty) break
      try {
        // Waits for speculative requests, then the loop commits, flushes and checks the queue
        // again.
        source.awaitSpeculativeRequests()
      } catch (e: CancellationException) {
        // A CancellationException is swallowed unless this coroutine itself was cancelled. In that
        // case ensureActive rethrows it; otherwise the loop goes on.
        currentCoroutineContext().ensureActive()
      }
    } while (true)
  }
}

/**
 * Waits for current typing session termination and terminates editor suppression for the last focused editor if [terminateEditorSuppression].
 */
fun waitForTypingSessionTermination(project: Project, timeout: Duration, reason: String, terminateEditorSuppression: Boolean) {
  // The patch engine takes precedence, and the typing-session checks and the suppression release
  // are skipped.
  if (isPatchEngineEnabled()) {
    waitForPatchEngine(reason, timeout.seconds.seconds + timeout.nano.nanoseconds)
    return
  }
  if (!isTypingSessionEnabled()) return
  if (!TypingSessions.isEnabled(project)) return

  frameworkLogger.info("Waiting for current typing session termination (timeout = ${timeout.toMillis()} ms, " +
                            "terminateSuppression = $terminateEditorSuppression)... |$reason|")

  val typingSessions = TypingSessions.getInstance(project)
  // Suppression is released only if a session is active at this moment.
  if (typingSessions.hasActiveSession() && terminateEditorSuppression) {
    LastFocusedEditorSuppressor.getInstance(project).forceReleaseSuppressionForLastFocusedEditor("test framework: waitForTypingSessionTermination")
  }
  // Pumps messages on the calling thread while polling the condition, up to the timeout; the
  // result is false if a session is still active at the end.
  val isSessionFinished = pumpMessages(timeout) { !typingSessions.hasActiveSession() }

  if (!isSessionFinished)
    // Throws IllegalStateException with the timeout in milliseconds.
    error("Session is executing more than ${timeout.toMillis()} ms")
}

/**
 * Waits for current typing session termination and terminates editor suppression for the last focused editor if [terminateEditorSuppression].
 */
suspend fun waitForTypingSessionTerminationSuspending(project: Project, timeout: Duration, reason: String, terminateEditorSuppression: Boolean) {
  if (isPatchEngineEnabled()) {
    waitForPatchEngineSuspending(reason, timeout.seconds.seconds + timeout.nano.nanoseconds)
    return
  }
  if (!isTypingSessionEnabled()) return
  if (!TypingSessions.isEnabled(project)) return

  frameworkLogger.info("Waiting for current typing session termination (timeout = ${timeout.toMillis()} ms, " +
                            "terminateSuppression = $terminateEditorSuppression)... |$reason|")

  val typingSessions = TypingSessions.getInstance(project)
  if (typingSessions.hasActiveSession() && terminateEditorSuppression) {
    LastFocusedEditorSuppressor.getInstance(project).forceReleaseSuppressionForLastFocusedEditor("test framework: waitForTypingSessionTermination")
  }
  // This withTimeoutOrNull takes a java.time Duration. It returns null on timeout and Unit once
  // the loop exits, so != null means the session ended in time.
  val isSessionFinished = withTimeoutOrNull(timeout) {
    while(typingSessions.hasActiveSession()) {
      // Polls every 10 ms, giving other coroutines a chance to run between checks.
      delay(10)
    }
  } != null

  if (!isSessionFinished)
    error("Session is executing more than ${timeout.toMillis()} ms")
}
