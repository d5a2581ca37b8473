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

  override fun toString() = text ?: javaClass.simpleName
}

class Separator : AnAction("-")

enum class ActionUpdateThread { BGT, EDT }
