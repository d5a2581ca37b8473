// Stand-in for the IDE platform's live template manager (host code, not fetched): the template running in
// an editor, if any.
package com.intellij.codeInsight.template

import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

class TemplateManager(val project: Project) {
  fun getActiveTemplate(editor: Editor): Any? = TemplateManagerImpl.getTemplateState(editor)?.template

  companion object {
    @JvmStatic
    fun getInstance(project: Project?): TemplateManager = project!!.getService(TemplateManager::class.java)
  }
}
