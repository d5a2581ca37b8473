// Stand-in for the IDE platform's intention actions (host code, not fetched): an action with its text, the
// optional presentation switches of a customizable one, a delegate wrapping another, and a priority.
package com.intellij.codeInsight.intention

interface IntentionAction {
  val text: String
}

interface CustomizableIntentionAction : IntentionAction {
  val isShowIcon: Boolean
  val isSelectable: Boolean
  val isShowSubmenu: Boolean
  val tooltipText: String?
}

interface IntentionActionDelegate {
  val delegate: IntentionAction

  companion object {
    /** The action under any number of delegates. */
    @JvmStatic fun unwrap(action: IntentionAction): IntentionAction = if (action is IntentionActionDelegate) unwrap(action.delegate) else action
  }
}

interface PriorityAction {
  enum class Priority { TOP, HIGH, NORMAL, LOW, BOTTOM }
  val priority: Priority
}
