// Stand-in for the IDE platform's mod commands (host code, not fetched): what an intention or quick fix does,
// as data the executor carries out: edit a file, navigate, show a message, and so on.
package com.intellij.modcommand

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

sealed interface ModCommand {
  companion object {
    @JvmStatic fun error(message: String): ModCommand = ModDisplayMessage(message, ModDisplayMessage.MessageKind.ERROR)
    @JvmStatic fun nop(): ModCommand = ModNothing
  }
}

class ModCompositeCommand(private val commands: List<ModCommand>) : ModCommand { fun commands(): List<ModCommand> = commands }
class ModChooseAction(val title: String, val actions: List<String>) : ModCommand
class ModCopyToClipboard(val content: String) : ModCommand
class ModOpenUrl(val url: String) : ModCommand
class ModCreateFile(val path: String, val text: String) : ModCommand
class ModDeleteFile(val path: String) : ModCommand
class ModMoveFile(val path: String, val target: String) : ModCommand
class ModDisplayMessage(val messageText: String, val kind: MessageKind) : ModCommand { enum class MessageKind { INFORMATION, ERROR } }
class ModHighlight(val ranges: List<IntRange>) : ModCommand
class ModNavigate(val path: String, val caret: Int) : ModCommand
object ModNothing : ModCommand
class ModStartRename(val path: String, val offset: Int) : ModCommand
class ModStartTemplate(val path: String) : ModCommand
class ModUpdateFileText(val path: String, val oldText: String, val newText: String) : ModCommand
class ModUpdateReferences(val path: String) : ModCommand
class ModShowConflicts(val conflicts: Map<String, List<String>>) : ModCommand
class ModEditOptions(val optionName: String) : ModCommand
class ModUpdateSystemOptions(val options: Map<String, Any?>) : ModCommand

/** Where a command runs: the project and, if any, the editor's caret offset. */
class ActionContext(val project: Project?, val offset: Int = 0)

interface ModCommandExecutor {
  /** What a batch run came to: done, or a message saying why not. */
  interface BatchExecutionResult { val message: String? }

  enum class Result(override val message: String? = null) : BatchExecutionResult { SUCCESS, NOTHING, ABORTED }
  class Error(override val message: String) : BatchExecutionResult

  fun executeInteractively(context: ActionContext, command: ModCommand, editor: Editor?)
  fun executeInBatch(context: ActionContext, command: ModCommand): BatchExecutionResult
}
