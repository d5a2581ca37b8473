/*
 * Runs the IDE as an unattended remote-development host by wrapping another application starter.
 * It first runs the host setup in UnattendedStarterUtil and strips remote-dev arguments. It then
 * passes the remaining arguments to the starter named by their first element, or to IdeStarter.
 * premain and start each rebuild the cleaned list and the delegate, so both phases see the same
 * arguments. External command lines are cleaned the same way before CommandLineProcessor handles
 * them.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.ide.CommandLineProcessor
import com.intellij.idea.IdeStarter
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.asContextElement
import com.jetbrains.rdserver.ports.Port
import com.jetbrains.rdserver.ports.Ports
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

open class UnattendedHostUniversalStarter : ModernApplicationStarter() {

  private fun getCleanedArguments(args: List<String>): List<String> {
    // The first argument is dropped before stripping, so getDelegateStarter looks up the element
    // that followed it.
    val argsApplicationStartRemoved = args.drop(1)
    return UnattendedStarterUtil.stripRemoteDevArguments(argsApplicationStartRemoved).toList()
  }

  /**
   * An empty list or a name with no registered starter falls back to IdeStarter.
   */
  private fun getDelegateStarter(args: List<String>): ApplicationStarter =
    args.getOrNull(0)?.let { ApplicationStarter.findStarter(it) }
    ?: IdeStarter()

  open val defaultPort: Port = Ports.DEFAULT as Port

  override val isHeadless: Boolean = false

  override fun premain(args: List<String>) {
    UnattendedStarterUtil.premain()
    val argsProcessed = getCleanedArguments(args)
    getDelegateStarter(argsProcessed).premain(argsProcessed)
  }

  /**
   * Subclass hook, called with the cleaned arguments before the delegate is looked up; it does
   * nothing by default.
   */
  open suspend fun beforeDelegatingInStart(args: List<String>) {
  }

  override suspend fun start(args: List<String>) {
    // Host setup receives the arguments before remote-dev stripping, so it still sees the
    // arguments the delegate will not.
    UnattendedStarterUtil.start(defaultPort, args.drop(1))
    val argsProcessed = getCleanedArguments(args)
    beforeDelegatingInStart(argsProcessed)


    val delegateStarter = getDelegateStarter(argsProcessed)

    if (delegateStarter is ModernApplicationStarter) {
      delegateStarter.start(argsProcessed)
    }
    else {
      // legacy starters run in the context their required modality asks for

      val coroutineContext:  CoroutineContext =
        when (delegateStarter.requiredModality) {
          // NOT_IN_EDT adds nothing, so main keeps running in the caller's coroutine context.
          ApplicationStarter.NOT_IN_EDT -> {
            EmptyCoroutineContext
          }
          ApplicationStarter.ANY_MODALITY -> {
            // ModalityState.any() lets main run on the EDT even while a modal dialog is open.
            Dispatchers.EDT + ModalityState.any().asContextElement()
          }
          else -> Dispatchers.EDT
        }

      withContext(coroutineContext) {
        delegateStarter.main(argsProcessed)
      }
    }
  }

  override fun canProcessExternalCommandLine(): Boolean = true

  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult? {
    val stripped = getCleanedArguments(args)
    val result = CommandLineProcessor.processExternalCommandLine(stripped, currentDirectory)
    // Suspends until the command-line future completes, then returns its result.
    return result.future.await()
  }
}
