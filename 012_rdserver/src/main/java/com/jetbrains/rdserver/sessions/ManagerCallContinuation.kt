/*
 * Suspends on the prompter's promptAll call with three null arguments and false, and returns its
 * result untyped.
 */
package com.jetbrains.rdserver.sessions

internal class ManagerCallContinuation(
  private val prompter: ConfirmationPrompter,
) {
  suspend fun invokeSuspend(): Any? =
    prompter.promptAll(null, null, null, false)
}
