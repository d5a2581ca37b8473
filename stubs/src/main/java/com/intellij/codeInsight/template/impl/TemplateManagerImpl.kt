// Stand-in for the IDE platform's template manager implementation (host code, not fetched): the template
// states of editors.
package com.intellij.codeInsight.template.impl

import com.intellij.openapi.editor.Editor
import java.util.WeakHashMap

object TemplateManagerImpl {
  private val states = WeakHashMap<Editor, TemplateState>()

  @JvmStatic
  fun getTemplateState(editor: Editor): TemplateState? = synchronized(states) { states[editor] }

  /** Templates run in test mode (no pop-ups for their variables) until [parentDisposable] goes. */
  @Volatile var templateTesting = false
    private set

  @JvmStatic
  fun setTemplateTesting(parentDisposable: com.intellij.openapi.Disposable) {
    templateTesting = true
    com.intellij.openapi.util.Disposer.register(parentDisposable) { templateTesting = false }
  }

  @JvmStatic
  fun setTemplateState(editor: Editor, state: TemplateState?) = synchronized(states) { if (state == null) states.remove(editor) else states[editor] = state }
}
