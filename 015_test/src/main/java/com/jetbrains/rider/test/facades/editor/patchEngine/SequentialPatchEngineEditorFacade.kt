/*
 * Makes every editor action wait for all speculative patch-engine activity to finish, so steps run
 * strictly in order; construction asserts that the patch engine is enabled.
 */
package com.jetbrains.rider.test.facades.editor.patchEngine

import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.patches.isPatchEngineEnabled

class SequentialPatchEngineEditorFacade(project: Project, editorImpl: EditorImpl) : PatchEngineEditorFacadeBase(project, editorImpl) {
  init {
    assert(isPatchEngineEnabled())
  }

  override fun afterAction() {
    this.waitForAllSpeculativeActivitiesToComplete()
  }
}
