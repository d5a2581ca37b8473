/*
 * Lets a subclass map connection states to its own dialogs. processState forwards to handleState,
 * and handleExit completes the shared exitCode deferred, so any code awaiting it resumes with that
 * exit code.
 */
package com.jetbrains.thinclient.session.state

import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.thinclient.session.ConnectionCode
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

/** Turns the connection states of a guest session into dialogs; [exitCode] completes when the session exits. */
abstract class ConnectionStateHandler(protected val scope: CoroutineScope) {
  abstract val clientSessionName: String

  val exitCode = CompletableDeferred<Int>()

  abstract suspend fun handleState(state: ConnectionStateKind)

  abstract suspend fun showTerminatedDialog(exitCode: Int, message: String?)

  protected suspend fun processState(state: ConnectionStateKind) = handleState(state)

  protected fun toConnectionCode(exitCode: Int): ConnectionCode = ConnectionCode.fromExitCode(exitCode)

  protected fun handleExit(exitCode: Int) {
    // complete keeps the first code and returns false if the session has already exited, so a
    // later exit code is dropped.
    this.exitCode.complete(exitCode)
  }
}
