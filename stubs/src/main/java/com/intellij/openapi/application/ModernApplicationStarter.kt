// Stand-in for the IDE platform's command-line starters (host code, not fetched): the host picks a starter by
// the command name (the first argument), runs its premain before the application is up and its start after;
// a running IDE hands later command lines to the starter that can process them.
package com.intellij.openapi.application

import com.intellij.ide.CliResult
import java.util.concurrent.ConcurrentHashMap

abstract class ApplicationStarter {
  open val isHeadless: Boolean get() = true
  open val requiredModality: Int get() = NOT_IN_EDT

  open fun premain(args: List<String>) {}
  open fun main(args: List<String>) {}
  open fun canProcessExternalCommandLine(): Boolean = false
  open suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult? = null

  companion object {
    const val NOT_IN_EDT = 0
    const val ANY_MODALITY = 1
    const val NON_MODAL = 2

    private val starters = ConcurrentHashMap<String, ApplicationStarter>()

    /** Registers [starter] for the command [id], as a plug-in's descriptor does. */
    @JvmStatic
    fun register(id: String, starter: ApplicationStarter) { starters[id] = starter }

    @JvmStatic
    fun findStarter(id: String): ApplicationStarter? = starters[id]
  }
}

abstract class ModernApplicationStarter : ApplicationStarter() {
  override val isHeadless: Boolean get() = false

  abstract suspend fun start(args: List<String>)
}
