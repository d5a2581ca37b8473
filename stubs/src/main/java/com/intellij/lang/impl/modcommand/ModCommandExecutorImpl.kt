// Stand-in for the IDE platform's mod command executor (host code, not fetched): carries out the commands it
// can here (messages are logged, composites run in order) and records each executed command.
package com.intellij.lang.impl.modcommand

import com.intellij.modcommand.ActionContext
import com.intellij.modcommand.ModCommand
import com.intellij.modcommand.ModCommandExecutor
import com.intellij.modcommand.ModCompositeCommand
import com.intellij.modcommand.ModDisplayMessage
import com.intellij.modcommand.ModNothing
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor

open class ModCommandExecutorImpl : ModCommandExecutor {
  /** The commands carried out so far, in order. */
  val executed = java.util.concurrent.CopyOnWriteArrayList<ModCommand>()

  override fun executeInteractively(context: ActionContext, command: ModCommand, editor: Editor?) {
    when (command) {
      is ModCompositeCommand -> command.commands().forEach { executeInteractively(context, it, editor) }
      is ModDisplayMessage -> { executed.add(command); LOG.warn(command.messageText) }
      else -> executed.add(command)
    }
  }

  override fun executeInBatch(context: ActionContext, command: ModCommand): ModCommandExecutor.BatchExecutionResult {
    var result: ModCommandExecutor.BatchExecutionResult = ModCommandExecutor.Result.NOTHING
    for (c in (command as? ModCompositeCommand)?.commands() ?: listOf(command)) {
      if (c is ModNothing) continue
      executed.add(c)
      if (c is ModDisplayMessage && c.kind == ModDisplayMessage.MessageKind.ERROR) return ModCommandExecutor.Error(c.messageText)
      result = ModCommandExecutor.Result.SUCCESS
    }
    return result
  }

  private companion object { val LOG = Logger.getInstance(ModCommandExecutorImpl::class.java) }
}
