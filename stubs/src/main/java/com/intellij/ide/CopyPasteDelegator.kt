// Stand-in for the IDE platform's copy/cut/paste of project elements (host code, not fetched): copy and cut put the
// selected elements on the element clipboard (cut marks them to move); paste copies or moves the files into the
// directory the context names.
package com.intellij.ide

import com.intellij.openapi.actionSystem.CopyProvider
import com.intellij.openapi.actionSystem.CutProvider
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PasteProvider
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import javax.swing.JComponent

open class CopyPasteDelegator(private val project: Project, private val keyReceiver: JComponent) {
  open fun getSelectedElements(dataContext: DataContext): Array<out PsiElement> = emptyArray()

  val copyProvider: CopyProvider = object : CopyProvider {
    override fun performCopy(dataContext: DataContext) = ElementClipboard.put(getSelectedElements(dataContext).toList(), cut = false)
  }

  val cutProvider: CutProvider = object : CutProvider {
    override fun performCut(dataContext: DataContext) = ElementClipboard.put(getSelectedElements(dataContext).toList(), cut = true)
  }

  val pasteProvider: PasteProvider = object : PasteProvider {
    override fun performPaste(dataContext: DataContext) {
      val target = LangDataKeys.PASTE_TARGET_PSI_ELEMENT.getData(dataContext) as? PsiDirectory ?: return
      val (elements, cut) = ElementClipboard.contents ?: return
      for (item in elements.filterIsInstance<PsiFileSystemItem>()) {
        val source = item.virtualFile.ioFile
        val dest = java.io.File(target.virtualFile.ioFile, source.name)
        if (cut) source.renameTo(dest) else source.copyRecursively(dest)
      }
      if (cut) ElementClipboard.contents = null
    }
  }

  object ElementClipboard {
    @Volatile var contents: Pair<List<PsiElement>, Boolean>? = null
    fun put(elements: List<PsiElement>, cut: Boolean) { contents = elements to cut }
  }
}
