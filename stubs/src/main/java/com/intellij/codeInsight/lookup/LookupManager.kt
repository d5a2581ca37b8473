// Stand-in for the IDE platform's lookup manager (host code, not fetched): a project service that keeps the
// lookup shown in an editor, at most one at a time.
package com.intellij.codeInsight.lookup

import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

open class LookupManager(val project: Project) {
  @Volatile var activeLookup: LookupEx? = null
    private set

  /** Shows [items] as the lookup of [editor]; the first item is selected. */
  fun showLookup(editor: Editor, items: List<LookupElement>): LookupImpl = LookupImpl(editor, items).also { activeLookup = it }

  fun hideActiveLookup() { activeLookup = null }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): LookupManager = project.getService(LookupManager::class.java)

    @JvmStatic
    fun getActiveLookup(editor: Editor?): LookupEx? {
      val project = editor?.project ?: return null
      return getInstance(project).activeLookup?.takeIf { (it as? LookupImpl)?.editor == editor }
    }
  }
}
