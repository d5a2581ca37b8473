/*
 * Suspends on the prompter's prompt call with both arguments null and returns its result untyped.
 */
package com.jetbrains.rdserver.sessions

internal class ConnectionManagerContinuation(
  private val prompter: ConfirmationPrompter,
) {
  suspend fun invokeSuspend(): Any? =
    prompter.prompt(null, null)
}
