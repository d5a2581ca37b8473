// Stand-in for the IDE platform's intentions at a caret (host code, not fetched): the actions found, by group,
// each with its options and the offset of the problem it fixes; invoking one runs it.
package com.intellij.codeInsight.intention.impl

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.actionSystem.ShortcutSet
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import java.util.concurrent.ConcurrentHashMap
import javax.swing.Icon

class IntentionActionWithTextCaching(val action: IntentionAction, val optionActions: List<IntentionAction> = emptyList(), val fixOffset: Int = -1) {
  val text: String = action.text

  companion object {
    private val shortcuts = ConcurrentHashMap<IntentionAction, ShortcutSet>()
    /** The shortcut bound to [action], if any. */
    @JvmStatic fun getShortcutSet(action: IntentionAction): ShortcutSet? = shortcuts[action]
    @JvmStatic fun bindShortcut(action: IntentionAction, shortcut: ShortcutSet) { shortcuts[action] = shortcut }
  }
}

class CachedIntentions(
  val errorFixes: Set<IntentionActionWithTextCaching> = emptySet(),
  val inspectionFixes: Set<IntentionActionWithTextCaching> = emptySet(),
  val intentions: Set<IntentionActionWithTextCaching> = emptySet(),
  val gutters: Set<IntentionActionWithTextCaching> = emptySet(),
  val notifications: Set<IntentionActionWithTextCaching> = emptySet(),
  private val icons: Map<IntentionActionWithTextCaching, Icon> = emptyMap(),
) {
  val allActions: List<IntentionActionWithTextCaching> get() = (errorFixes + inspectionFixes + intentions + gutters + notifications).toList()
  fun getIcon(action: IntentionActionWithTextCaching): Icon? = icons[action]
}

object ShowIntentionActionsHandler {
  /** Runs [action] in [editor] on [psiFile]; true when it ran. */
  @JvmStatic fun chooseActionAndInvoke(psiFile: PsiFile, editor: Editor?, action: IntentionAction, text: String): Boolean {
    (action as? Runnable)?.run() ?: return false
    return true
  }
}
