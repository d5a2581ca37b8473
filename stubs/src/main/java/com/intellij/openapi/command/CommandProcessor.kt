// Stand-in for the IDE platform's command processor (host code, not fetched): runs a named command and keeps
// the name of the one running.
package com.intellij.openapi.command

import com.intellij.openapi.project.Project

class CommandProcessor private constructor() {
  @Volatile var currentCommandName: String? = null
    private set

  /** The running command (its runnable), if one runs. */
  @Volatile var currentCommand: Runnable? = null
    private set

  /** Whether an undo-transparent action runs (none is started here). */
  val isUndoTransparentActionInProgress: Boolean get() = false

  fun executeCommand(project: Project?, command: Runnable, name: String?, groupId: Any?, policy: UndoConfirmationPolicy = UndoConfirmationPolicy.DEFAULT) {
    val outer = currentCommandName
    currentCommandName = name ?: ""
    val outerCommand = currentCommand
    currentCommand = command
    try { command.run() } finally { currentCommandName = outer; currentCommand = outerCommand }
  }

  companion object {
    private val instance = CommandProcessor()
    @JvmStatic
    fun getInstance(): CommandProcessor = instance
  }
}
