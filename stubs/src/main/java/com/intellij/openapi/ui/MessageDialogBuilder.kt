// Stand-in for the IDE platform's message dialog builder (host code, not fetched): the dialog goes to Messages'
// headless option dialog, which answers what the host set or the default button.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.Component

object MessageDialogBuilder {
  /** A message with buttons; [show] gives the text of the button chosen. */
  class Message(private val title: String, private val message: String) {
    private var buttons: Array<out String> = arrayOf("OK")

    fun buttons(vararg buttons: String): Message = apply { this.buttons = buttons }

    fun show(project: Project?, parent: Component?): String? =
      buttons.getOrNull(Messages.showDialog(parent, message, title, arrayOf(*buttons), buttons.size - 1, null))
  }

  @JvmStatic fun yesNo(title: String, message: String): YesNo = YesNo(title, message)

  /** A yes/no question; [ask] is true for yes (Messages' headless yes/no answer). */
  class YesNo(private val title: String, private val message: String) {
    private var yesText = "Yes"
    private var noText = "No"

    fun yesText(text: String): YesNo = apply { yesText = text }

    fun noText(text: String): YesNo = apply { noText = text }

    fun ask(parent: Component?): Boolean = Messages.showYesNoDialog("$message [$yesText/$noText]", title, null) == Messages.YES
  }
}
