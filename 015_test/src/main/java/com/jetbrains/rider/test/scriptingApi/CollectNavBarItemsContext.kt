/*
 * Returns the navigation bar context model dump as strings for the given data context, taking the
 * project from the editor, which must have one.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.platform.navbar.testFramework.dumpContextModel

suspend fun collectNavBarItemsContext(dataContext: DataContext, editor: EditorImpl): List<String> {
  val project = editor.project!!
  return dumpContextModel(dataContext, project)
}
