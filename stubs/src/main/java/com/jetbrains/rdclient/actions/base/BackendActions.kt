// Stand-in for the frontend's actions the backend performs (host code, not fetched). The stand-in backend
// knows RenameElement: the identifier at the caret of the event's editor is renamed through a refactoring
// page (Rename.Name, Rename.RenameFile); on continue every whole-word occurrence in the solution's C#
// documents is replaced and, when asked, the file named after it gets the new name.
package com.jetbrains.rdclient.actions.base

import com.intellij.codeInsight.TargetElementUtil
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.ide.model.uiautomation.BeCheckbox
import com.jetbrains.ide.model.uiautomation.BeContainer
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rider.model.refactorings.BeRefactoringsPage
import com.jetbrains.rider.model.refactorings.refactoringInteractionModel
import com.jetbrains.rider.projectView.getSolutionDirectory
import com.jetbrains.rider.projectView.solution
import java.io.File

/** An action whose work the backend does. */
class BackendAction(private val actionId: String) : AnAction(actionId) {
  override fun actionPerformed(e: AnActionEvent) = backendActionPerformed(actionId, e)
}

fun backendActionPerformed(actionId: String, event: AnActionEvent) {
  when (actionId) {
    "RenameElement" -> rename(event)
    else -> error("The backend has no action '$actionId'")
  }
}

private fun rename(event: AnActionEvent) {
  val editor = CommonDataKeys.EDITOR.getData(event.dataContext) ?: return
  val project = editor.project ?: return
  val element = TargetElementUtil.findTargetElement(editor, 3) ?: return
  val name = BeTextBox("Rename.Name", element.text)
  val renameFile = BeCheckbox("Rename.RenameFile", "Rename file", false)
  project.solution.refactoringInteractionModel.start(BeRefactoringsPage(BeContainer(null, listOf(name, renameFile)), "Enter a new name")) {
    val pattern = Regex("\\b${Regex.escape(element.text)}\\b")
    getSolutionDirectory(project).walkTopDown().filter { it.isFile && it.extension == "cs" }.toList().forEach { file ->
      val document = FileDocumentManager.getInstance().getDocument(VirtualFile(file))
      pattern.findAll(document.text).toList().asReversed().forEach { document.replaceString(it.range.first, it.range.last + 1, name.text.value) }
      if (renameFile.property.value && file.nameWithoutExtension == element.text) {
        file.writeText(document.text)
        file.renameTo(File(file.parentFile, "${name.text.value}.${file.extension}"))
      }
    }
  }
}
