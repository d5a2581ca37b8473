// Stand-in for the IDE platform's message dialogs (host code, not fetched): headless, a dialog is
// printed and kept as the last one shown.
package com.intellij.openapi.ui

object Messages {
  data class Shown(val kind: String, val title: String, val message: String)

  @Volatile
  var lastShown: Shown? = null
    private set

  @JvmStatic
  fun showErrorDialog(message: String, title: String) = show("error", title, message)

  @JvmStatic
  fun showInfoMessage(message: String, title: String) = show("info", title, message)

  const val OK = 0
  const val CANCEL = 2

  /** What a headless ok/cancel dialog answers (the host sets it); cancel by default. */
  @Volatile
  var okCancelAnswer: Int = CANCEL

  @JvmStatic
  fun getWarningIcon(): javax.swing.Icon = com.intellij.ui.icons.CachedImageIcon("general/warningDialog.svg")

  @JvmStatic
  fun showOkCancelDialog(project: com.intellij.openapi.project.Project?, message: String, title: String, okText: String,
                         cancelText: String, icon: javax.swing.Icon?): Int {
    show("ok/cancel", title, message)
    return okCancelAnswer
  }

  const val YES = 0
  const val NO = 1

  /** What a headless yes/no dialog answers (the host sets it, as a test dialog would); no by default. */
  @Volatile
  var yesNoAnswer: Int = NO

  @JvmStatic
  fun getQuestionIcon(): javax.swing.Icon = com.intellij.ui.icons.CachedImageIcon("general/questionDialog.svg")

  @JvmStatic
  fun showYesNoDialog(message: String, title: String, icon: javax.swing.Icon?): Int {
    show("yes/no", title, message)
    return yesNoAnswer
  }

  @JvmStatic
  fun getErrorIcon(): javax.swing.Icon = com.intellij.ui.icons.CachedImageIcon("general/errorDialog.svg")

  @JvmStatic
  fun showMessageDialog(project: com.intellij.openapi.project.Project?, message: String, title: String, icon: javax.swing.Icon?) =
    show("message", title, message)

  @JvmStatic
  fun showMessageDialog(parent: java.awt.Component?, message: String, title: String, icon: javax.swing.Icon?) = show("message", title, message)

  /** What a headless dialog with options answers (the host sets it); the default option when unset. */
  @Volatile
  var optionAnswer: Int? = null

  @JvmStatic
  fun showDialog(parent: java.awt.Component?, message: String, title: String, options: Array<String>, defaultOptionIndex: Int, icon: javax.swing.Icon?): Int {
    show("options ${options.joinToString("/")}", title, message)
    return optionAnswer ?: defaultOptionIndex
  }

  private fun show(kind: String, title: String, message: String) {
    lastShown = Shown(kind, title, message)
    println("[$kind dialog] $title: $message")
  }
}
