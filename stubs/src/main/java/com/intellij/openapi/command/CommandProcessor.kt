// Stand-in for the IDE platform's command processor (host code, not fetched): runs a named command and keeps
// the name of the one running.
package com.intellij.openapi.command

import com.intellij.openapi.project.Project

class CommandProcessor private constructor() {
  @Volatile var currentCommandName: String? = null
    private set

  fun executeCommand(project: Project?, command: Runnable, name: String?, groupId: Any?, policy: UndoConfirmationPolicy = UndoConfirmationPolicy.DEFAULT) {
    val outer = currentCommandName
    currentCommandName = name ?: ""
    try { command.run() } finally { currentCommandName = outer }
  }

  companion object {
    private val instance = CommandProcessor()
    @JvmStatic
    fun getInstance(): CommandProcessor = instance
  }
}
