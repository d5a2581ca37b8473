// Stand-in for the IDE platform's actions (host code, not fetched): a named action that runs its body.
package com.intellij.openapi.actionSystem

open class AnAction(val text: String? = null, private val perform: (() -> Unit)? = null) {
  var description: String? = null
  var icon: javax.swing.Icon? = null

  /** The presentation new events of this action start from. */
  val templatePresentation: Presentation by lazy { Presentation(text) }

  constructor(text: String?, description: String?, icon: javax.swing.Icon?) : this(text) {
    this.description = description
    this.icon = icon
  }

  /** The thread [update] runs on. */
  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  open fun actionPerformed() {
    perform?.invoke()
  }

  /** Runs the action on [e]; by default as [actionPerformed] without the event. */
  open fun actionPerformed(e: AnActionEvent) = actionPerformed()

  /** Updates [e]'s presentation; enabled by default. */
  open fun update(e: AnActionEvent) {}

  /** Runs this action when [component] has the focus and one of [shortcutSet]'s keys is pressed (if [update] leaves it enabled). */
  fun registerCustomShortcutSet(shortcutSet: ShortcutSet, component: javax.swing.JComponent) {
    val swingAction = object : javax.swing.AbstractAction() {
      override fun actionPerformed(event: java.awt.event.ActionEvent) {
        val e = AnActionEvent(com.intellij.ide.DataManager.getInstance().getDataContext(component), Presentation(text), "keyboard",
                              ActionUiKind.NONE, null)
        update(e)
        if (e.presentation.isEnabled) actionPerformed(e)
      }
    }
    shortcutSet.keyStrokes.forEach { component.getInputMap(javax.swing.JComponent.WHEN_FOCUSED).put(it, this) }
    component.actionMap.put(this, swingAction)
  }

  override fun toString() = text ?: javaClass.simpleName
}

class Separator : AnAction("-")

enum class ActionUpdateThread { BGT, EDT }
