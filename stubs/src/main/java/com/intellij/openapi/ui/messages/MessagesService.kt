// Stand-in for the IDE platform's message dialogs service (host code, not fetched): headless, a dialog is shown
// through Messages (printed) and answers its first option.
package com.intellij.openapi.ui.messages

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import javax.swing.Icon

class MessagesService private constructor() {
  fun showMessageDialog(project: Project?, message: String, title: String, options: Array<String>, icon: Icon?, doNotAskOption: Any?): Int {
    Messages.showInfoMessage(message, title)
    return 0
  }

  companion object {
    private val instance = MessagesService()

    @JvmStatic
    fun getInstance(): MessagesService = instance
  }
}
