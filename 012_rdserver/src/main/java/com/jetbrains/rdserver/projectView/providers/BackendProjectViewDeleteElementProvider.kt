// Written from its caller (BackendProjectViewDataProvider): deletes the files and folders selected in a client's
// project view.
package com.jetbrains.rdserver.projectView.providers

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DeleteProvider
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.psi.PsiFileSystemItem

object BackendProjectViewDeleteElementProvider : DeleteProvider {
  override fun deleteElement(dataContext: DataContext) {
    LangDataKeys.PSI_ELEMENT_ARRAY.getData(dataContext).orEmpty().filterIsInstance<PsiFileSystemItem>()
      .forEach { it.virtualFile.ioFile.deleteRecursively() }
  }
}
