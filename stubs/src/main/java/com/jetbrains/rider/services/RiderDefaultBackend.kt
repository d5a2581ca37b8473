// Stand-in for the product's backend of a project (host code, not fetched): it also gives the typed handler
// of an editor.
package com.jetbrains.rider.services

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.editorActions.FrontendTypedHandler

class RiderDefaultBackend(project: Project) : IdeBackend(project) {
  private val typedHandler = FrontendTypedHandler()
  fun getTypedHandler(editor: Editor): FrontendTypedHandler? = typedHandler.takeIf { editor.project == project }
}
