// Stand-in for the IDE platform's rename handlers (host code, not fetched): the handler for a data context
// is the in-place one when the context's editor has an identifier at its caret.
package com.intellij.refactoring.rename

import com.intellij.codeInsight.TargetElementUtil
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.refactoring.rename.inplace.VariableInplaceRenameHandler

interface RenameHandler

class RenameHandlerRegistry private constructor() {
  fun getRenameHandler(dataContext: DataContext): RenameHandler? =
    CommonDataKeys.EDITOR.getData(dataContext)?.let { TargetElementUtil.findTargetElement(it, 3) }?.let { VariableInplaceRenameHandler() }

  companion object {
    private val instance = RenameHandlerRegistry()
    @JvmStatic
    fun getInstance(): RenameHandlerRegistry = instance
  }
}
