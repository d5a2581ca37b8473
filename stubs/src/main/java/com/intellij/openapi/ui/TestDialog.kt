// Stand-in for the IDE platform's test dialogs (host code, not fetched): the answer a dialog shown in a test
// gets instead of a user's click.
package com.intellij.openapi.ui

fun interface TestDialog {
  fun show(message: String): Int

  companion object {
    @JvmField val DEFAULT = TestDialog { throw RuntimeException(it) }
    @JvmField val OK = TestDialog { Messages.YES }
    @JvmField val NO = TestDialog { Messages.NO }
  }
}

object TestDialogManager {
  @Volatile private var current: TestDialog = TestDialog.DEFAULT

  /** Sets the answer of the next dialogs; gives the previous one. */
  @JvmStatic
  fun setTestDialog(dialog: TestDialog): TestDialog = current.also { current = dialog }

  @JvmStatic
  fun getTestImplementation(): TestDialog = current
}
