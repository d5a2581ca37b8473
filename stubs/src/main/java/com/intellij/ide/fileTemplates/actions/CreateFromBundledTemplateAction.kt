// Stand-in for the IDE platform's "new file from template" action (host code, not fetched): creates a file
// from the template in the context's folder.
package com.intellij.ide.fileTemplates.actions

import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import java.io.File

class CreateFromBundledTemplateAction(val template: FileTemplate) : AnAction(template.name) {
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = CommonDataKeys.VIRTUAL_FILE.getData(e.dataContext)?.isDirectory == true
  }

  override fun actionPerformed(e: AnActionEvent) {
    val folder = CommonDataKeys.VIRTUAL_FILE.getData(e.dataContext)?.ioFile ?: return
    File(folder, "${template.name}.${template.extension}").writeText(template.text)
  }
}
