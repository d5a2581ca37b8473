// Stand-in for the IDE platform's actions (host code, not fetched): a named action that runs its body.
package com.intellij.openapi.actionSystem

open class AnAction(val text: String? = null, private val perform: (() -> Unit)? = null) {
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
